// Stand-in for the draw-on-photo library (com.km.drawonphotolib): the brush style numbers, one per brush class.
package com.km.drawonphotolib.brushstyles;

public class a {
    public static int a = 1, b_3 = 2, c_3 = 3, d = 4, e = 5, f = 6, g = 7, h = 8, i = 9, j = 10, k = 11, l = 12,
            m = 13, n = 14, o = 15, p = 16, q = 17, r = 18;
}
