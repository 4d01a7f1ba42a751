/*
 * Stand-in for the app's image and audio file hosts, written for this project: draws the
 * placeholder scene images, user photos and picture-search images as small PNGs, and makes the
 * audio samples and the reverb file as small valid Ogg Opus files (silence).
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Media {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Media() {
    }

    /** A gradient square or rectangle whose colours follow from the name; the size from its suffix. */
    static byte[] png(String name, String suffix) {
        return CACHE.computeIfAbsent("png:" + name, k -> {
            int[] size = switch (suffix) { // full, desktop/large, small, thumbnail; else square
                case "f" -> new int[]{270, 480};
                case "d", "l" -> new int[]{480, 270};
                case "s" -> new int[]{320, 240};
                case "t" -> new int[]{160, 120};
                default -> new int[]{256, 256};
            };
            float hue = (name.replaceAll("-.*", "").hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.45f, 0.9f), size[0], size[1], Color.getHSBColor(hue + 0.08f, 0.7f, 0.45f)));
            g.fillRect(0, 0, size[0], size[1]);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    /**
     * A small valid Ogg Opus file (mono, silent 20 ms frames), 0.2 to 1 s long after the name: the
     * audio samples and the reverb file. The app only downloads them and hands the path on.
     */
    static byte[] ogg(String name) {
        return CACHE.computeIfAbsent("ogg:" + name, k -> {
            ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
            head.put("OpusHead".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).put((byte) 1).putShort((short) 312)
                    .putInt(48000).putShort((short) 0).put((byte) 0);
            byte[] vendor = "stub".getBytes(StandardCharsets.US_ASCII);
            ByteBuffer tags = ByteBuffer.allocate(16 + vendor.length).order(ByteOrder.LITTLE_ENDIAN);
            tags.put("OpusTags".getBytes(StandardCharsets.US_ASCII)).putInt(vendor.length).put(vendor).putInt(0);
            byte[][] frames = new byte[10 + Math.floorMod(name.hashCode(), 41)][];
            Arrays.fill(frames, new byte[]{(byte) 0xF8, (byte) 0xFF, (byte) 0xFE}); // CELT fullband 20 ms silence
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            oggPage(out, 2, 0, 0, head.array());
            oggPage(out, 0, 0, 1, tags.array());
            oggPage(out, 4, 960L * frames.length, 2, frames);
            return out.toByteArray();
        });
    }

    private static void oggPage(ByteArrayOutputStream out, int flags, long granule, int seq, byte[]... packets) {
        ByteArrayOutputStream lacing = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            int left = p.length;
            for (; left >= 255; left -= 255) lacing.write(255);
            lacing.write(left);
            body.writeBytes(p);
        }
        ByteBuffer page = ByteBuffer.allocate(27 + lacing.size() + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        page.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) flags).putLong(granule)
                .putInt(0x53545542).putInt(seq).putInt(0).put((byte) lacing.size()).put(lacing.toByteArray()).put(body.toByteArray());
        byte[] bytes = page.array();
        int crc = 0;
        for (byte x : bytes) {
            crc ^= (x & 0xff) << 24;
            for (int i = 0; i < 8; i++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        page.putInt(22, crc);
        out.writeBytes(bytes);
    }
}
