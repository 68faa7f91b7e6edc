/*
 * Stand-in for the app's native image engine (libimageengine, bound by NativeImage).
 * It decodes JPEG files (libjpeg) and uncompressed BMP files (8, 24 or 32 bit) into 8-bit gray
 * pixels, rows packed top-down, in a buffer below 2^31 whose address getImageDataEx hands to
 * libocrengine and libcamdict; it reads image sizes and rescales a JPEG file into another.
 * Paths arrive as UTF-16LE bytes ending in a 2-byte NUL (StringManager.convertToUnicode).
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include "low.h"

#define FN(type, name) JNIEXPORT type JNICALL Java_mellerel_doc_reader_eu_NativeImage_##name
#define E ((Img *)(intptr_t)eng)

/** An image: its size, components per pixel, and pixels (NULL after a size probe). */
typedef struct
{
    int w, h, c;
    unsigned char *pix;
} Img;

typedef struct
{
    struct jpeg_error_mgr mgr;
    jmp_buf jb;
} JErr;

static void jerror(j_common_ptr ci)
{
    longjmp(((JErr *)ci->err)->jb, 1);
}

/** Decodes an uncompressed BMP to comps (1 gray, 3 RGB) bytes per pixel; comps 0 reads the size only. */
static int bmp(const unsigned char *d, long n, int comps, Img *out)
{
#define U32(o) (d[o] | d[(o) + 1] << 8 | d[(o) + 2] << 16 | (unsigned)d[(o) + 3] << 24)
    if (n < 54)
    {
        return 0;
    }
    int w = U32(18), h = U32(22), bpp = d[28] | d[29] << 8, up = h > 0;
    long off = U32(10), stride = ((long)w * bpp + 31) / 32 * 4;
    const unsigned char *pal = d + 14 + U32(14);

    h = up ? h : -h;
    if (w <= 0 || h <= 0 || (bpp != 8 && bpp != 24 && bpp != 32) || U32(30) != 0 || off + stride * h > n)
    {
        return 0;
    }
    Img m = {w, h, bpp / 8, NULL};
    if (comps)
    {
        unsigned char *q = m.pix = lowalloc((size_t)w * h * comps);
        if (!q)
        {
            return 0;
        }
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++, q += comps)
            {
                const unsigned char *s = d + off + (up ? h - 1 - y : y) * stride + (long)x * bpp / 8;
                s = bpp == 8 ? pal + 4 * *s : s;
                if (comps == 1)
                {
                    *q = (s[2] * 77 + s[1] * 150 + s[0] * 29) >> 8;
                }
                else
                {
                    q[0] = s[2], q[1] = s[1], q[2] = s[0];
                }
            }
        }
        m.c = comps;
    }
    *out = m;
    return 1;
}

/** Decodes a JPEG or BMP file image held in memory, as bmp() does. */
static int decode(const unsigned char *d, long n, int comps, Img *out)
{
    if (n > 2 && d[0] == 'B' && d[1] == 'M')
    {
        return bmp(d, n, comps, out);
    }
    struct jpeg_decompress_struct ci;
    JErr err;
    unsigned char *volatile pix = NULL;

    ci.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jerror;
    if (setjmp(err.jb))
    {
        jpeg_destroy_decompress(&ci);
        lowfree(pix);
        return 0;
    }
    jpeg_create_decompress(&ci);
    jpeg_mem_src(&ci, d, n);
    jpeg_read_header(&ci, TRUE);
    Img m = {ci.image_width, ci.image_height, ci.num_components, NULL};
    if (comps)
    {
        ci.out_color_space = comps == 1 ? JCS_GRAYSCALE : JCS_RGB;
        jpeg_start_decompress(&ci);
        if (!(pix = lowalloc((size_t)m.w * m.h * comps)))
        {
            longjmp(err.jb, 1);
        }
        while (ci.output_scanline < ci.output_height)
        {
            JSAMPROW row = pix + (size_t)ci.output_scanline * m.w * comps;
            jpeg_read_scanlines(&ci, &row, 1);
        }
        jpeg_finish_decompress(&ci);
        m.c = comps;
        m.pix = pix;
    }
    jpeg_destroy_decompress(&ci);
    *out = m;
    return 1;
}

/** Writes the UTF-16LE path (up to its NUL or the array end) as a UTF-8 C string into out[4096]. */
static void utf8path(JNIEnv *env, jbyteArray a, char *out)
{
    jsize n = (*env)->GetArrayLength(env, a) / 2;
    unsigned char *s = (unsigned char *)(*env)->GetByteArrayElements(env, a, NULL);
    char *o = out;

    for (jsize i = 0; i < n && o < out + 4090; i++)
    {
        unsigned c = s[2 * i] | s[2 * i + 1] << 8;
        if (!c)
        {
            break;
        }
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n)
        {
            i++;
            c = 0x10000 + ((c - 0xD800) << 10) + ((s[2 * i] | s[2 * i + 1] << 8) - 0xDC00);
        }
        if (c < 0x80)
        {
            *o++ = c;
        }
        else
        {
            int k = c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
            *o++ = 0xFF << (7 - k) | c >> 6 * k;
            while (k--)
            {
                *o++ = 0x80 | (c >> 6 * k & 63);
            }
        }
    }
    *o = 0;
    (*env)->ReleaseByteArrayElements(env, a, (jbyte *)s, JNI_ABORT);
}

/** Reads and decodes the file at the UTF-16LE path, as decode() does. */
static int loadfile(JNIEnv *env, jbyteArray path, int comps, Img *out)
{
    char p[4096];
    utf8path(env, path, p);
    FILE *f = fopen(p, "rb");
    if (!f)
    {
        return 0;
    }
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    unsigned char *d = malloc(n > 0 ? n : 1);
    rewind(f);
    int r = fread(d, 1, n, f) == (size_t)n && decode(d, n, comps, out);
    fclose(f);
    free(d);
    return r;
}

/** Replaces the engine's image by the result of a load (an empty image when it failed). */
static jint keep(jlong eng, int ok, Img m)
{
    lowfree(E->pix);
    *E = ok ? m : (Img){0, 0, 0, NULL};
    return ok;
}

FN(jlong, createEngine)(JNIEnv *env, jobject thiz)
{
    return (intptr_t)lowalloc(sizeof(Img));
}

/** Only gray output (1 component) is made; the quality is that of scale's fixed 90. */
FN(jint, initImage)(JNIEnv *env, jobject thiz, jlong eng, jint comps, jint quality)
{
    return comps == 1 ? 1 : -2;
}

FN(jint, loadmemjpg)(JNIEnv *env, jobject thiz, jlong eng, jbyteArray data, jint len)
{
    Img m = {0};
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = decode((unsigned char *)d, len, 1, &m);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return keep(eng, ok, m);
}

FN(jint, loadImage)(JNIEnv *env, jobject thiz, jlong eng, jbyteArray path)
{
    Img m = {0};
    int ok = loadfile(env, path, 1, &m);
    return keep(eng, ok, m);
}

/** Reads only the file's size and component count. */
FN(jint, getProperty)(JNIEnv *env, jobject thiz, jlong eng, jbyteArray path)
{
    Img m = {0};
    int ok = loadfile(env, path, 0, &m);
    return keep(eng, ok, m);
}

FN(jint, getImageWidth)(JNIEnv *env, jobject thiz, jlong eng)
{
    return E->w;
}

FN(jint, getImageHeight)(JNIEnv *env, jobject thiz, jlong eng)
{
    return E->h;
}

FN(jint, getImageComponent)(JNIEnv *env, jobject thiz, jlong eng)
{
    return E->c;
}

/** The address of the gray pixels (below 2^31), or 0 without an image. */
FN(jlong, getImageDataEx)(JNIEnv *env, jobject thiz, jlong eng)
{
    return (intptr_t)E->pix;
}

FN(jint, freeImage)(JNIEnv *env, jobject thiz, jlong eng)
{
    keep(eng, 0, *E);
    return 1;
}

FN(jint, closeEngine)(JNIEnv *env, jobject thiz, jlong eng)
{
    lowfree(E->pix);
    lowfree(E);
    return 1;
}

/** Resamples the image file src (bilinear) to w x h and writes it to dst as JPEG, quality 90. */
FN(jint, scale)(JNIEnv *env, jobject thiz, jbyteArray src, jbyteArray dst, jint w, jint h)
{
    Img s;
    char p[4096];
    FILE *f;

    if (w <= 0 || h <= 0 || !loadfile(env, src, 3, &s))
    {
        return 0;
    }
    unsigned char *out = malloc((size_t)w * h * 3);
    for (int y = 0; y < h; y++)
    {
        float fy = (y + 0.5f) * s.h / h - 0.5f;
        int y0 = fy < 0 ? 0 : (int)fy, y1 = y0 + 1 < s.h ? y0 + 1 : y0;
        float ay = fy < 0 ? 0 : fy - y0;
        for (int x = 0; x < w; x++)
        {
            float fx = (x + 0.5f) * s.w / w - 0.5f;
            int x0 = fx < 0 ? 0 : (int)fx, x1 = x0 + 1 < s.w ? x0 + 1 : x0;
            float ax = fx < 0 ? 0 : fx - x0;
            for (int k = 0; k < 3; k++)
            {
#define P(yy, xx) s.pix[((size_t)(yy) * s.w + (xx)) * 3 + k]
                float top = P(y0, x0) + (P(y0, x1) - P(y0, x0)) * ax;
                float bot = P(y1, x0) + (P(y1, x1) - P(y1, x0)) * ax;
                out[((size_t)y * w + x) * 3 + k] = (unsigned char)(top + (bot - top) * ay + 0.5f);
            }
        }
    }
    lowfree(s.pix);
    utf8path(env, dst, p);
    if (!(f = fopen(p, "wb")))
    {
        free(out);
        return 0;
    }
    struct jpeg_compress_struct cc;
    JErr err;
    cc.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jerror;
    if (setjmp(err.jb))
    {
        jpeg_destroy_compress(&cc);
        fclose(f);
        free(out);
        return 0;
    }
    jpeg_create_compress(&cc);
    jpeg_stdio_dest(&cc, f);
    cc.image_width = w;
    cc.image_height = h;
    cc.input_components = 3;
    cc.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cc);
    jpeg_set_quality(&cc, 90, TRUE);
    jpeg_start_compress(&cc, TRUE);
    while (cc.next_scanline < cc.image_height)
    {
        JSAMPROW row = out + (size_t)cc.next_scanline * w * 3;
        jpeg_write_scanlines(&cc, &row, 1);
    }
    jpeg_finish_compress(&cc);
    jpeg_destroy_compress(&cc);
    free(out);
    return fclose(f) == 0;
}
