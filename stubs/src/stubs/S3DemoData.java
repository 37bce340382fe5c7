// Stand-in S3 content for the S3 stand-in server (not real S3 data): writes a config JSON with three
// categories and, for each image, one plain solid-colour JPEG per image size, named as FileNameUtil names them.
package stubs;

import com.galdelix.s3photo.s3.ImageSize;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes config.json under root/s3photo-bucket and the images into its app folder. Category c is
 * coloured COLOURS[c % 3]. Each category gets imageCount × 4 JPEGs, one per ImageSize, so Birds
 * gives 16 files. The JSON is built by hand with no escaping, so names and descriptions must not
 * contain quotes.
 */
public final class S3DemoData {
    public static final String BUCKET = "s3photo-bucket";

    // id, name, description, imageCount, newImageStart
    private static final Object[][] CATEGORIES = {
            {1, "Birds", "Birds in flight", 4, 3},
            {2, "Animals", "Animals", 3, 0},
            {3, "_oldstarred", "", 2, 0},
    };
    private static final Color[] COLOURS = {Color.BLUE, Color.ORANGE, Color.GRAY};

    private S3DemoData() {
    }

    public static void write(File root) throws IOException {
        File bucket = new File(root, BUCKET);
        File app = new File(bucket, "app");
        if (!app.isDirectory() && !app.mkdirs()) {
            throw new IOException("cannot create " + app);
        }
        StringBuilder json = new StringBuilder("{\"categoryConfig\":{\"categories\":[");
        for (int c = 0; c < CATEGORIES.length; c++) {
            Object[] category = CATEGORIES[c];
            int id = (Integer) category[0];
            int imageCount = (Integer) category[3];
            json.append(c == 0 ? "" : ",")
                    .append("{\"id\":").append(id)
                    .append(",\"name\":\"").append(category[1])
                    .append("\",\"description\":\"").append(category[2])
                    .append("\",\"imageCount\":").append(imageCount)
                    .append(",\"newImageStart\":").append(category[4]).append('}');
            for (int index = 1; index <= imageCount; index++) {
                for (ImageSize size : ImageSize.values()) {
                    String name = id + "_" + index + "_" + size.getWidth() + "x" + size.getHeight() + ".jpg";
                    writeJpeg(new File(app, name), size.getWidth(), size.getHeight(), COLOURS[c % COLOURS.length]);
                }
            }
        }
        json.append("]}}");
        OutputStream out = new FileOutputStream(new File(bucket, "config.json"));
        try {
            out.write(json.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static void writeJpeg(File file, int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        if (!ImageIO.write(image, "jpg", file)) {
            throw new IOException("no JPEG writer for " + file);
        }
    }
}
