// Stand-in for TextDrawable's ColorGenerator (Amulya Khare): palettes, a stable colour per key.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The library also has a public create(List) factory for custom palettes; here only the two fixed
 * palettes exist.
 */
public class ColorGenerator {
    // plain palette
    public static final ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xff64b5f6, 0xff81c784, 0xffffb74d, 0xffba68c8,
            0xff4db6ac, 0xfff06292, 0xff7986cb, 0xffa1887f, 0xff90a4ae));
    // deeper palette
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffd32f2f, 0xff1976d2, 0xff388e3c, 0xfff57c00, 0xff7b1fa2, 0xff00796b,
            0xffc2185b, 0xff303f9f, 0xff5d4037, 0xff455a64, 0xff0097a7, 0xff689f38));

    private final List<Integer> colors;
    private final Random random = new Random();

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    // a random colour of the palette
    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }

    // the same colour for the same key
    public int getColor(Object key) {
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
