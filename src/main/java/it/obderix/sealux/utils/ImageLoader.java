/*
 * Loads images through the Fresco image pipeline. syncImageLoad evicts the URI from the memory and
 * disk caches. It then fetches the encoded bytes and blocks the calling thread until the fetch is
 * final. It decodes the bytes into a Drawable, or returns null on failure. In every case it
 * releases the byte reference and the data source. whenFetched is the non-blocking alternative and
 * works on a data source the caller already holds.
 */
package it.obderix.sealux.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Central download image function.
 *  Images are loaded through the Fresco image pipeline.
 *  Only a synchronous implementation is supported.
 */
abstract public class ImageLoader {
    private static Logger Log =
        LoggerFactory.getLogger(ImageLoader.class.getSimpleName());
 
    private static void DEBUG(String msg) {Log.debug(msg);}
    private static void ERROR(String msg) {Log.error(msg);}
    private static void ERROR(String msg, Throwable e) {Log.error(msg, e); }

    public static Drawable syncImageLoad(Context ctx, Uri uri) {
        Drawable resDrawable = null;

        ImagePipeline imagePipeline =
            Fresco.getImagePipeline();

        // always remove cache of images
        imagePipeline.evictFromMemoryCache(uri);
        imagePipeline.evictFromDiskCache(uri);

        ImageRequest req =
            ImageRequestBuilder.newBuilderWithSource(uri).build();

        // The encoded fetch returns raw bytes without decoding, so the Drawable is built below by
        // Drawable.createFromStream rather than by Fresco's decoders.
        final DataSource<CloseableReference<PooledByteBuffer>> result =
            imagePipeline.fetchEncodedImage(req, ctx);

        CloseableReference<PooledByteBuffer> ref = null;
        try
        {
            // Blocks until the data source is finished. A failed fetch throws and is caught below;
            // a null reference leaves the result null.
            ref = DataSources.waitForFinalResult(result);
            if (ref != null)
            {
                PooledByteBuffer bytes = ref.get();
                InputStream theInputStream =
                    new PooledByteBufferInputStream(bytes);
                // The URI string serves only as the source name; createFromStream gives null when
                // the bytes are not a decodable image.
                resDrawable =
                    Drawable.createFromStream(
                        new BufferedInputStream(theInputStream),
                        uri.toString());
            }
        } catch (Throwable e) {
            ERROR("Exception while loading image: "+uri, e);
        } finally {
            // closeSafely accepts the null reference left by a failed fetch. The data source is
            // closed after the reference, so the pipeline can free the pooled buffer.
            CloseableReference.closeSafely(ref);
            result.close();
        }
        return resDrawable;
    }

    /**
     * Runs whenFinished on the UI thread once the encoded fetch has its final result. A failed
     * fetch is closed and whenFinished does not run.
     */
    public static void whenFetched(DataSource<CloseableReference<PooledByteBuffer>> dataSource, final Runnable whenFinished) {
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // onNewResult can also fire for intermediate results; the runnable runs once the
                // source is finished and gets no data, so it must read the result from dataSource
                // itself.
                if (source.isFinished()) whenFinished.run();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                source.close();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
