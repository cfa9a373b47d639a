// Stand-in for AndroidCharts' pie slice (the library can't be had here): a share and a colour
// (0: PieView picks one).
package im.dacer.androidcharts;

public class PieHelper {
    final float percent;
    final int color;

    public PieHelper(float percent) {
        this(percent, 0);
    }

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
