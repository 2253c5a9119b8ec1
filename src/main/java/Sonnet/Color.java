package Sonnet;

class Color {
    double[] RGB;

    Color(double[] RGB) {
        this.RGB = RGB;
    }

    /**
     * Sets this colour to the linear blend from one colour, at an offset of 0, to the other, at an
     * offset equal to the interval. Both given colours stay unchanged.
     */
    void ColorSlider(double interval, double offset, Color from, Color to) {
        for (int i = 0; i < RGB.length; i++) {
            // Offset 320 of interval 640, from 193 to 255, gives 193 + 62 * 320 / 640 = 224.
            RGB[i] = from.RGB[i] + (to.RGB[i] - from.RGB[i]) * offset / interval;
        }
    }
}
