package mellerel.doc.reader.eu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of printed text for the tests: black lines of text on white, saved as JPEG.
 */
public class Pictures {
    /**
     * Draws each line at its (x, y) baseline: lines are given as "x,y,text".
     */
    public static File text(File file, int width, int height, String... lines) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(64);
        for (String line : lines) {
            String[] parts = line.split(",", 3);
            canvas.drawText(parts[2], Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), paint);
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }
}
