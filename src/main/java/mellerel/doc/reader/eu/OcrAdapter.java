package mellerel.doc.reader.eu;

/**
 * Progress and cancel of the running recognition, for the screens that start it.
 */
public class OcrAdapter
{
    private static int mProgress;

    /**
     * Asks the running native recognition to stop at its next progress report.
     */
    public static void cancel()
    {
        NativeOcr.setCancel(true);
    }

    /**
     * Keeps the progress (0..100) that the native engine reports.
     */
    public static void processing(int progress)
    {
        mProgress = progress;
    }
}
