// Replaces the image analysis of Aliyun's Intelligent Media Management (IMM) that OSS runs for
// x-oss-process=imm/detectface and imm/tagimage, and OSS's image/resize: the answers are computed from
// the stored image's pixels (skin-coloured face-shaped regions; colour, brightness, shape and face
// tags; the image scaled).
package servers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Unlike IMM's models, these answers are plain measurements. A face is a connected skin-coloured
 * patch of the sampled grid, and its FaceConfidence is the share of its bounding box that the
 * patch fills. Each TagConfidence is a share of sampled pixels, a mean brightness, a shape measure
 * or the first face's confidence.
 */
class OssImages {
    /** Skin-coloured blobs of face-like shape, found on a grid of at most 64 cells per side. */
    static String detectFaces(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int cell = Math.max(1, (Math.max(w, h) + 63) / 64);
        int gw = (w + cell - 1) / cell;
        int[] label = new int[gw * ((h + cell - 1) / cell)];
        for (int i = 0; i < label.length; i++) {
            int rgb = image.getRGB(Math.min(w - 1, i % gw * cell + cell / 2), Math.min(h - 1, i / gw * cell + cell / 2));
            int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
            double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
            double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
            label[i] = 0.299 * r + 0.587 * g + 0.114 * b > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173 ? -1 : 0;
        }
        StringBuilder faces = new StringBuilder();
        int found = 0;
        for (int start = 0; start < label.length; start++) {
            if (label[start] != -1) {
                continue;
            }
            int[] box = {gw, label.length, 0, 0};
            int area = 0;
            ArrayDeque<Integer> todo = new ArrayDeque<>(List.of(start));
            label[start] = 1;
            while (!todo.isEmpty()) {
                int c = todo.pop();
                area++;
                box = new int[]{Math.min(box[0], c % gw), Math.min(box[1], c / gw), Math.max(box[2], c % gw),
                        Math.max(box[3], c / gw)};
                for (int next : new int[]{c % gw > 0 ? c - 1 : -1, c % gw < gw - 1 ? c + 1 : -1, c - gw, c + gw}) {
                    if (next >= 0 && next < label.length && label[next] == -1) {
                        label[next] = 1;
                        todo.push(next);
                    }
                }
            }
            int bw = box[2] - box[0] + 1;
            int bh = box[3] - box[1] + 1;
            double fill = (double) area / (bw * bh);
            if (area * 100 >= label.length && bh >= 0.7 * bw && bh <= 2.2 * bw && fill >= 0.45) {
                faces.append(found++ == 0 ? "" : ",").append(String.format(Locale.US, "{\"FaceId\":%d,"
                        + "\"FaceConfidence\":%.2f,\"FaceBoundary\":{\"Left\":%d,\"Top\":%d,\"Width\":%d,\"Height\":%d}}",
                        found, fill, box[0] * cell, box[1] * cell, Math.min(w, bw * cell), Math.min(h, bh * cell)));
            }
        }
        return String.format("{\"RequestId\":\"%s\",\"ImageWidth\":%d,\"ImageHeight\":%d,\"FaceCount\":%d,"
                + "\"Faces\":[%s]}", OssServer.random(12), w, h, found, faces);
    }

    /** Tags from the image's colours, brightness, shape and faces, each with the share that supports it. */
    static String tagImage(BufferedImage image) {
        // The only tag names are these eleven colours, bright or dark, square, landscape or
        // portrait, and person; IMM's tagging also names objects and scenes.
        String[] names = {"red", "orange", "yellow", "green", "cyan", "blue", "purple", "pink", "white", "gray", "black"};
        double[] share = new double[names.length];
        int w = image.getWidth();
        int h = image.getHeight();
        int step = Math.max(1, Math.max(w, h) / 128);
        double luma = 0;
        int n = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step, n++) {
                int rgb = image.getRGB(x, y);
                float[] hsb = Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
                float deg = hsb[0] * 360;
                share[hsb[2] < 0.2f ? 10 : hsb[1] < 0.15f ? (hsb[2] > 0.8f ? 8 : 9) : deg < 15 || deg >= 345 ? 0
                        : deg < 40 ? 1 : deg < 70 ? 2 : deg < 160 ? 3 : deg < 200 ? 4 : deg < 260 ? 5 : deg < 300 ? 6 : 7]++;
                luma += hsb[2];
            }
        }
        TreeMap<String, Double> tags = new TreeMap<>();
        for (int i = 0; i < names.length; i++) {
            if (share[i] / n >= 0.1) {
                tags.put(names[i], share[i] / n);
            }
        }
        luma /= n;
        if (luma > 0.65 || luma < 0.35) {
            tags.put(luma > 0.65 ? "bright" : "dark", luma > 0.65 ? luma : 1 - luma);
        }
        double shape = Math.abs(Math.log((double) w / h));
        tags.put(shape < 0.18 ? "square" : w > h ? "landscape" : "portrait", shape < 0.18 ? 1 - shape : Math.min(1, 0.5 + shape));
        Matcher face = Pattern.compile("\"FaceConfidence\":([0-9.]+)").matcher(detectFaces(image));
        if (face.find()) {
            tags.put("person", Double.parseDouble(face.group(1)));
        }
        StringBuilder out = new StringBuilder();
        tags.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).forEach(e -> out
                .append(out.length() == 0 ? "" : ",").append(String.format(Locale.US,
                        "{\"TagName\":\"%s\",\"TagConfidence\":%.2f}", e.getKey(), e.getValue())));
        return "{\"RequestId\":\"" + OssServer.random(12) + "\",\"Tags\":[" + out + "]}";
    }

    /** image/resize,w_,h_: scaled to the given side, or to fit both (OSS's default lfit), keeping the ratio. */
    static byte[] resize(BufferedImage image, String process, String format) throws IOException {
        Matcher w = Pattern.compile(",w_(\\d+)").matcher(process);
        Matcher h = Pattern.compile(",h_(\\d+)").matcher(process);
        // Unlike OSS, whose resize by default returns the original size when the target is larger,
        // this stub also enlarges: a 100x50 image with w_400 gives scale 4 and comes back 400x200.
        double scale = Math.min(w.find() ? Double.parseDouble(w.group(1)) / image.getWidth() : Double.MAX_VALUE,
                h.find() ? Double.parseDouble(h.group(1)) / image.getHeight() : Double.MAX_VALUE);
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage out = new BufferedImage(width, height, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB
                : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, format, bytes);
        return bytes.toByteArray();
    }
}
