/*
 * Action strings that RoarService and WalkService compare with each start intent's action to
 * choose between starting and stopping.
 */
package com.pelrario.tigerinphoneprank.service;

public class ServiceActions {

    public static String startForegroundAction = "com.pelrario.tigerprank.service.action.startforeground";
    public static String stopForegroundAction = "com.pelrario.tigerprank.service.action.stopforeground";

}
