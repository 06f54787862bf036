package com.drarovo.chiseledblocks.core.voxel;

import java.util.Arrays;
import java.util.function.IntPredicate;

/**
 * Packed, palette-compressed, immutable 16³ material grid. A single-entry palette costs zero
 * data words; otherwise each voxel stores a palette index in the fewest bits that fit. Instances
 * are safe to share across threads; use {@link PixelGridBuilder} to derive edited grids.<br>
 *
 * Index order is {@code x | z << 4 | y << 8}.
 */
public final class PixelGrid {

   public static final int SIZE = 16;
   public static final int AREA = SIZE * SIZE;
   public static final int VOLUME = SIZE * SIZE * SIZE;

   public static final int AIR = 0;

   private static final long[] NO_DATA = new long[0];

   private final int[] palette;
   private final int bitsPerEntry;
   private final int valuesPerLong;
   private final long[] data;
   private final int filledCount;
   private final int hash;

   private PixelGrid(int[] palette, int bitsPerEntry, long[] data, int filledCount) {
      this.palette = palette;
      this.bitsPerEntry = bitsPerEntry;
      // Entries never straddle words. For example, 3 bits gives 21 entries per long, with the top
      // bit unused.
      this.valuesPerLong = bitsPerEntry == 0 ? 0 : 64 / bitsPerEntry;
      this.data = data;
      this.filledCount = filledCount;
      // The hash depends only on the palette and packed words. It matches equals because of()
      // always sorts the palette.
      this.hash = 31 * Arrays.hashCode(palette) + Arrays.hashCode(data);
   }

   public static int index(int x, int y, int z) {
      return (y << 8) | (z << 4) | x;
   }

   /** A grid where every voxel is {@code material}; {@link #AIR} gives an empty grid. */
   public static PixelGrid filled(int material) {
      // The palette may be { AIR }. In that case filledCount is 0 and isEmpty is true.
      return new PixelGrid(new int[] { material }, 0, NO_DATA, material == AIR ? 0 : VOLUME);
   }

   /**
    * Packs a raw index-order array (see {@link #index}). The input array is not retained.
    *
    * @throws IllegalArgumentException if the array is not {@link #VOLUME} entries long
    */
   public static PixelGrid of(int[] voxels) {
      if (voxels.length != VOLUME) {
         throw new IllegalArgumentException("Expected " + VOLUME + " voxels, got " + voxels.length);
      }

      // collect the distinct materials
      int[] found = new int[8];
      int count = 0;
      int filled = 0;
      // Differs from voxels[0], so the first voxel is always registered in the palette.
      int last = voxels[0] + 1;
      for (int material : voxels) {
         if (material != AIR) {
            filled++;
         }
         // The palette is searched only when the material changes; runs of equal material skip the
         // search.
         if (material != last) {
            last = material;
            boolean known = false;
            for (int k = 0; k < count; k++) {
               if (found[k] == material) {
                  known = true;
                  break;
               }
            }
            if (!known) {
               if (found.length == count) {
                  found = Arrays.copyOf(found, count * 2);
               }
               found[count++] = material;
            }
         }
      }

      int[] palette = Arrays.copyOf(found, count);
      Arrays.sort(palette); // binary-searchable and canonical for equality/hashing
      if (palette.length == 1) {
         return new PixelGrid(palette, 0, NO_DATA, filled);
      }

      // The bit width is the ceiling of log2 of the palette size. For example, 2 entries need 1
      // bit, 5 need 3, 16 need 4 and 17 need 5.
      int bits = 32 - Integer.numberOfLeadingZeros(palette.length - 1);
      int perLong = 64 / bits;
      // For example, 3 bits gives 21 per long, so ceil(4096 / 21) = 196 words.
      long[] data = new long[(VOLUME + perLong - 1) / perLong];

      // cache the last palette lookup across runs of equal material
      int lastMaterial = palette[0];
      long lastIndex = 0;
      for (int i = 0; i < VOLUME; i++) {
         int material = voxels[i];
         if (material != lastMaterial) {
            lastMaterial = material;
            lastIndex = Arrays.binarySearch(palette, material);
         }
         // The shift is (i % perLong) * bits. For example, with bits=3, i=25 lands in word 1 at
         // shift 12.
         data[i / perLong] |= lastIndex << (i % perLong) * bits;
      }
      return new PixelGrid(palette, bits, data, filled);
   }

   /**
    * Decodes a serialized palette/data pair into an index-order array, tolerating malformed
    * input (bad palette indices resolve to {@link #AIR}).
    */
   public static int[] decode(int[] palette, int bitsPerEntry, long[] data) {
      int[] voxels = new int[VOLUME];
      if (palette.length == 0) {
         return voxels;
      }
      // An out-of-range bit width yields a grid filled with the first palette entry.
      if (bitsPerEntry <= 0 || bitsPerEntry > 32) {
         Arrays.fill(voxels, palette[0]);
         return voxels;
      }
      int perLong = 64 / bitsPerEntry;
      long mask = (1L << bitsPerEntry) - 1;
      for (int i = 0; i < VOLUME; i++) {
         int word = i / perLong;
         // When data is short, the remaining voxels keep the array default of 0, which is AIR.
         if (word >= data.length) {
            break;
         }
         long paletteIndex = (data[word] >>> (i % perLong) * bitsPerEntry) & mask;
         voxels[i] = paletteIndex < palette.length ? palette[(int) paletteIndex] : AIR;
      }
      return voxels;
   }

   // ---------------------------------------------------------------------------------------
   // Copies of the packed representation.

   public int[] palette() {
      // Returns copies so callers cannot alter this immutable grid.
      return palette.clone();
   }

   public long[] packedData() {
      return data.clone();
   }

   public int get(int x, int y, int z) {
      return get(index(x, y, z));
   }

   public int get(int index) {
      if (bitsPerEntry == 0) {
         return palette[0];
      }
      long word = data[index / valuesPerLong];
      int shift = (index % valuesPerLong) * bitsPerEntry;
      return palette[(int)((word >>> shift) & ((1L << bitsPerEntry) - 1))];
   }

   /** Fills and returns a caller-provided index-order array (at least {@link #VOLUME} long). */
   public int[] toArray(int[] out) {
      // Only the first VOLUME entries of out are written.
      if (bitsPerEntry == 0) {
         Arrays.fill(out, 0, VOLUME, palette[0]);
         return out;
      }
      long mask = (1L << bitsPerEntry) - 1;
      for (int i = 0; i < VOLUME; i++) {
         long word = data[i / valuesPerLong];
         out[i] = palette[(int)((word >>> (i % valuesPerLong) * bitsPerEntry) & mask)];
      }
      return out;
   }

   public PixelGridBuilder toBuilder() {
      return new PixelGridBuilder(toArray(new int[VOLUME]));
   }

   /**
    * Whether every voxel on the outer layer of the given face passes {@code covering}.
    *
    * @param covering accepts materials that occlude the given side
    */
   public boolean isFaceCovered(Face face, IntPredicate covering) {
      // A single-material grid needs just one test for the whole face.
      if (bitsPerEntry == 0) {
         return covering.test(palette[0]);
      }
      int depth = face.positive ? SIZE - 1 : 0;
      int[] pos = new int[3];
      int u = (face.axis + 1) % 3, v = (face.axis + 2) % 3;
      pos[face.axis] = depth;
      for (int uCoord = 0; uCoord < SIZE; uCoord++) {
         for (int vCoord = 0; vCoord < SIZE; vCoord++) {
            pos[u] = uCoord;
            pos[v] = vCoord;
            if (!covering.test(get(pos[0], pos[1], pos[2]))) {
               return false;
            }
         }
      }
      return true;
   }

   public int paletteSize() {
      return palette.length;
   }

   public int paletteEntry(int i) {
      return palette[i];
   }

   public boolean contains(int material) {
      return Arrays.binarySearch(palette, material) >= 0;
   }

   public int filledCount() {
      return filledCount;
   }

   public boolean isEmpty() {
      return filledCount == 0;
   }

   public boolean isUniformSolid() {
      return palette.length == 1 && palette[0] != AIR;
   }

   /** Bits per voxel in the packed representation (0 for single-material grids). */
   public int bitsPerEntry() {
      return bitsPerEntry;
   }

   /** Bytes in the packed palette + data representation. */
   public int payloadBytes() {
      // For example, a two-material grid at 1 bit uses 64 words * 8 + 2 * 4 = 520 bytes.
      return data.length * 8 + palette.length * 4;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      // Unequal cached hashes reject the comparison before the arrays are compared.
      if (!(o instanceof PixelGrid other) || other.hash != hash) {
         return false;
      }
      return Arrays.equals(palette, other.palette) && Arrays.equals(data, other.data);
   }

   @Override
   public int hashCode() {
      return hash;
   }

   @Override
   public String toString() {
      return "PixelGrid{palette=" + Arrays.toString(palette) + ", filled=" + filledCount + "}";
   }
}
