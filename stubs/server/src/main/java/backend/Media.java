package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Generated placeholder media for the stand-in backend: a solid-colour PNG, and a short
 * solid-colour MP4 clip (H.264 baseline, uncompressed I_PCM macroblocks, one frame a second).
 */
final class Media {

    static final int CLIP_WIDTH = 160;
    static final int CLIP_HEIGHT = 288;
    static final int CLIP_SECONDS = 2;

    private Media() {
    }

    static int[] rgb(String hex) {
        int value = Integer.parseInt(hex, 16);
        return new int[]{(value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff};
    }

    static byte[] png(String color, int width, int height) throws IOException {
        int[] rgb = rgb(color);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) rgb[0];
                row[2 + x * 3] = (byte) rgb[1];
                row[3 + x * 3] = (byte) rgb[2];
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        pngChunk(out, "IHDR", header.toByteArray());
        pngChunk(out, "IDAT", raw.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- H.264 -------------------------------------------------------------------------------

    /** Writes an RBSP bit by bit, with Exp-Golomb codes. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current, count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
            u(bits - 1, 0);
            u(bits, value + 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        /** NAL unit: header byte plus the RBSP with emulation prevention bytes. */
        byte[] nal(int header) {
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros == 2 && (b & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    private static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66);
        b.u(8, 0xc0);
        b.u(8, 30);
        b.ue(0);
        b.ue(0);
        b.ue(2);
        b.ue(1);
        b.u(1, 0);
        b.ue(CLIP_WIDTH / 16 - 1);
        b.ue(CLIP_HEIGHT / 16 - 1);
        b.u(1, 1);
        b.u(1, 1);
        b.u(1, 0);
        b.u(1, 0);
        b.trailing();
        return b.nal(0x67);
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0);
        b.ue(0);
        b.u(1, 0);
        b.u(1, 0);
        b.ue(0);
        b.ue(0);
        b.ue(0);
        b.u(1, 0);
        b.u(2, 0);
        b.ue(0);
        b.ue(0);
        b.ue(0);
        b.u(1, 0);
        b.u(1, 0);
        b.u(1, 0);
        b.trailing();
        return b.nal(0x68);
    }

    /** An IDR picture whose macroblocks are all I_PCM in one colour. */
    private static byte[] idr(int idrPicId, int[] rgb) {
        int y = clamp(16 + (65.481 * rgb[0] + 128.553 * rgb[1] + 24.966 * rgb[2]) / 255);
        int cb = clamp(128 + (-37.797 * rgb[0] - 74.203 * rgb[1] + 112.0 * rgb[2]) / 255);
        int cr = clamp(128 + (112.0 * rgb[0] - 93.786 * rgb[1] - 18.214 * rgb[2]) / 255);
        Bits b = new Bits();
        b.ue(0);
        b.ue(7);
        b.ue(0);
        b.u(4, 0);
        b.ue(idrPicId);
        b.u(1, 0);
        b.u(1, 0);
        b.ue(0);
        int macroblocks = (CLIP_WIDTH / 16) * (CLIP_HEIGHT / 16);
        for (int mb = 0; mb < macroblocks; mb++) {
            b.ue(25);
            b.align();
            for (int i = 0; i < 256; i++) {
                b.u(8, y);
            }
            for (int i = 0; i < 64; i++) {
                b.u(8, cb);
            }
            for (int i = 0; i < 64; i++) {
                b.u(8, cr);
            }
        }
        b.trailing();
        return b.nal(0x65);
    }

    private static int clamp(double value) {
        return (int) Math.max(16, Math.min(235, Math.round(value)));
    }

    // ---- MP4 ---------------------------------------------------------------------------------

    private static byte[] box(String type, byte[]... parts) throws IOException {
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(size);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : parts) {
            d.write(part);
        }
        return out.toByteArray();
    }

    /** Big-endian fields: Integer as 4 bytes, Short as 2, Byte as 1, byte[] and String as is. */
    private static byte[] fields(Object... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (Object value : values) {
            if (value instanceof Integer) {
                d.writeInt((Integer) value);
            } else if (value instanceof Short) {
                d.writeShort((Short) value);
            } else if (value instanceof Byte) {
                d.writeByte((Byte) value);
            } else if (value instanceof String) {
                d.write(((String) value).getBytes(StandardCharsets.US_ASCII));
            } else {
                d.write((byte[]) value);
            }
        }
        return out.toByteArray();
    }

    private static byte[] matrix() throws IOException {
        return fields(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000);
    }

    static byte[] mp4(String color) throws IOException {
        int[] rgb = rgb(color);
        byte[] sps = sps();
        byte[] pps = pps();
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[CLIP_SECONDS];
        for (int i = 0; i < CLIP_SECONDS; i++) {
            byte[] nal = idr(i % 2, rgb);
            samples.write(fields(nal.length, nal));
            sizes[i] = nal.length + 4;
        }
        int durationMs = CLIP_SECONDS * 1000;
        byte[] ftyp = box("ftyp", fields("isom", 512, "isomiso2avc1mp41"));
        byte[] mdat = box("mdat", samples.toByteArray());

        byte[] avcC = box("avcC", fields((byte) 1, (byte) 66, (byte) 0xc0, (byte) 30, (byte) 0xff, (byte) 0xe1,
                (short) sps.length, sps, (byte) 1, (short) pps.length, pps));
        byte[] avc1 = box("avc1", fields(new byte[6], (short) 1, new byte[16], (short) CLIP_WIDTH,
                (short) CLIP_HEIGHT, 0x00480000, 0x00480000, 0, (short) 1, new byte[32], (short) 0x18,
                (short) -1), avcC);
        ByteArrayOutputStream stszSizes = new ByteArrayOutputStream();
        for (int size : sizes) {
            stszSizes.write(fields(size));
        }
        byte[] stbl = box("stbl",
                box("stsd", fields(0, 1), avc1),
                box("stts", fields(0, 1, CLIP_SECONDS, 1000)),
                box("stsc", fields(0, 1, 1, CLIP_SECONDS, 1)),
                box("stsz", fields(0, 0, CLIP_SECONDS), stszSizes.toByteArray()),
                box("stco", fields(0, 1, ftyp.length + 8)));
        byte[] minf = box("minf",
                box("vmhd", fields(1, new byte[8])),
                box("dinf", box("dref", fields(0, 1), box("url ", fields(1)))),
                stbl);
        byte[] mdia = box("mdia",
                box("mdhd", fields(0, 0, 0, 1000, durationMs, (short) 0x55c4, (short) 0)),
                box("hdlr", fields(0, 0, "vide", new byte[12], "VideoHandler", (byte) 0)),
                minf);
        byte[] trak = box("trak",
                box("tkhd", fields(3, 0, 0, 1, 0, durationMs, new byte[8], (short) 0, (short) 0, (short) 0,
                        (short) 0, matrix(), CLIP_WIDTH << 16, CLIP_HEIGHT << 16)),
                mdia);
        byte[] moov = box("moov",
                box("mvhd", fields(0, 0, 0, 1000, durationMs, 0x00010000, (short) 0x0100, new byte[10], matrix(),
                        new byte[24], 2)),
                trak);
        return fields(ftyp, mdat, moov);
    }
}
