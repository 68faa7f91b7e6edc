/*
 * Stand-in for the app's native OCR engine (libocrengine, bound by NativeOcr).
 * It reads the 8-bit gray pixels that libimageengine decoded (or a rectangle of them) with
 * Debian's libtesseract, in English or in the European language named by setoption, into a list
 * of fields, one per text line. Field text is ISO-8859-1 for an engine started in document mode
 * (3) and GBK in line mode (2); a word can be looked up at a point; imageChecking tells a blurred
 * picture by the variance of its Laplacian. Handles lie below 2^31.
 */
#include <jni.h>
#include <iconv.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>
#include "low.h"

#define FN(type, name) JNIEXPORT type JNICALL Java_mellerel_doc_reader_eu_NativeOcr_##name
#define E ((Eng *)(intptr_t)eng)
#define PTR(h) ((void *)(intptr_t)(h))

/** Laplacian variance under which a picture counts as blurred. */
#define BLUR_VARIANCE 25

/** Tesseract codes for the languages that setoption names "_NAT_xx". */
static const char LANGS[] = "FRfra DEdeu ITita ESspa PTpor SEswe DAdan FIfin NOnor NLnld ";

typedef struct
{
    TessBaseAPI *api;
    char lang[4], loaded[4];
    int mode;
} Eng;

/** A recognised word: box l,t,r,b, text, and for the first word of a line the line's text. */
typedef struct
{
    jint box[4];
    char *text, *line;
} Word;

typedef struct Field Field;

typedef struct
{
    Eng *eng;
    int w, h;
    unsigned char *pix;
    Word *words;
    int nw;
    Field *fields;
} Image;

struct Field
{
    Image *img;
    Field *next;
    char *text;
};

/** Progress and cancel through the static NativeOcr.Progress(II)I. */
typedef struct
{
    JNIEnv *env;
    jclass cls;
    jmethodID mid;
    ETEXT_DESC *mon;
    int stop;
} Progress;

static bool cancelled(void *p, int words)
{
    Progress *g = p;
    JNIEnv *env = g->env;

    if (!g->stop)
    {
        g->stop = !(*env)->CallStaticIntMethod(env, g->cls, g->mid, TessMonitorGetProgress(g->mon), 0)
                  || (*env)->ExceptionCheck(env);
    }
    return g->stop;
}

/** Converts UTF-8 text to the given code page into buf (at most size-1 bytes, then NUL). */
static void put(JNIEnv *env, jbyteArray buf, jint size, char *text, const char *code)
{
    char out[size > 0 ? size : 1], *o = out;
    size_t il = strlen(text), ol = sizeof out - 1;
    iconv_t cd = iconv_open(code, "UTF-8");

    iconv(cd, &text, &il, &o, &ol);
    iconv_close(cd);
    *o = 0;
    (*env)->SetByteArrayRegion(env, buf, 0, o - out + 1, (jbyte *)out);
}

static void dropresult(Image *m)
{
    for (int i = 0; i < m->nw; i++)
    {
        TessDeleteText(m->words[i].text);
        TessDeleteText(m->words[i].line);
    }
    free(m->words);
    lowfree(m->fields);
    m->words = NULL;
    m->fields = NULL;
    m->nw = 0;
}

/** Copies h rows of w gray pixels, stride apart, into a new image handle. */
static jlong newimage(jlong eng, const unsigned char *src, int stride, int w, int h)
{
    Image *m = lowalloc(sizeof(Image));

    m->eng = E;
    m->w = w;
    m->h = h;
    m->pix = malloc((size_t)w * h);
    for (int y = 0; y < h; y++)
    {
        memcpy(m->pix + (size_t)y * w, src + (size_t)y * stride, w);
    }
    return (intptr_t)m;
}

static jint start(JNIEnv *env, jlongArray out, int mode)
{
    Eng *e = lowalloc(sizeof(Eng));
    jlong h = (intptr_t)e;

    e->api = TessBaseAPICreate();
    strcpy(e->lang, "eng");
    e->mode = mode;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &h);
    return 1;
}

/** Creates an engine; dataDir, cfgPath and lang are not needed (tesseract has its own data). */
FN(jint, startOCR)(JNIEnv *env, jobject thiz, jlongArray out, jbyteArray dataDir, jbyteArray cfgPath, jint lang, jint mode)
{
    return start(env, out, mode);
}

/** An engine for imageChecking. */
FN(jint, startBCR)(JNIEnv *env, jobject thiz, jlongArray out, jbyteArray dataDir, jbyteArray cfgPath, jint lang)
{
    return start(env, out, 0);
}

FN(jint, closeOCR)(JNIEnv *env, jobject thiz, jlongArray engs)
{
    jlong eng;

    (*env)->GetLongArrayRegion(env, engs, 0, 1, &eng);
    if (eng)
    {
        TessBaseAPIDelete(E->api);
        lowfree(E);
    }
    return 1;
}

/** "_NAT_FR" .. "_NAT_NL" (no NUL) switches the engine to that language; the value is unused. */
FN(jint, setoption)(JNIEnv *env, jobject thiz, jlong eng, jbyteArray name, jbyteArray value)
{
    char n[8] = "";

    if ((*env)->GetArrayLength(env, name) != 7)
    {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, name, 0, 7, (jbyte *)n);
    for (const char *p = LANGS; *p; p += 6)
    {
        if (!strncmp(n, "_NAT_", 5) && !strncmp(n + 5, p, 2))
        {
            memcpy(E->lang, p + 2, 3);
            return 1;
        }
    }
    return 0;
}

FN(jint, enableMultiLine)(JNIEnv *env, jobject thiz, jlong eng, jint v)
{
    return 1;
}

FN(jint, enableRotate)(JNIEnv *env, jobject thiz, jlong eng, jint v)
{
    return 1;
}

FN(jint, setImgType)(JNIEnv *env, jobject thiz, jlong eng, jint v)
{
    return 1;
}

FN(jint, removeUnderLine)(JNIEnv *env, jobject thiz, jlong eng, jint v)
{
    return 1;
}

FN(jint, setswitch)(JNIEnv *env, jobject thiz, jlong eng, jint which, jint v)
{
    return 1;
}

/** Copies the w x h gray pixels at address pix; 0 without pixels. */
FN(jlong, loadImageMem)(JNIEnv *env, jobject thiz, jlong eng, jlong pix, jint w, jint h, jint comps)
{
    return pix && w > 0 && h > 0 ? newimage(eng, PTR(pix), w, w, h) : 0;
}

/** Copies the rw x rh rectangle at l,t of the w-wide gray pixels; 0 for an empty rectangle. */
FN(jlong, loadImageMemRect)(JNIEnv *env, jobject thiz, jlong eng, jlong pix, jint w, jint h, jint l, jint t, jint rw, jint rh)
{
    return pix && rw > 0 && rh > 0 ? newimage(eng, (unsigned char *)PTR(pix) + (size_t)t * w + l, w, rw, rh) : 0;
}

FN(jint, freeImage)(JNIEnv *env, jobject thiz, jlong eng, jlongArray imgs)
{
    jlong img;

    (*env)->GetLongArrayRegion(env, imgs, 0, 1, &img);
    if (img)
    {
        Image *m = PTR(img);
        dropresult(m);
        free(m->pix);
        lowfree(m);
    }
    return 1;
}

/**
 * Recognises the image: 1 with the first field (0 when no text) in out[0], 3 when
 * NativeOcr.Progress asked to cancel, 0 on failure.
 */
FN(jint, doImageOCR)(JNIEnv *env, jobject thiz, jlong eng, jlong img, jlongArray out)
{
    Image *m = PTR(img);
    Progress g = {env, (*env)->GetObjectClass(env, thiz), NULL, NULL, 0};
    int n = 0, cap = 0, lines = 0, r;

    if (strcmp(E->loaded, E->lang))
    {
        if (TessBaseAPIInit3(E->api, NULL, E->lang))
        {
            return 0;
        }
        strcpy(E->loaded, E->lang);
    }
    dropresult(m);
    TessBaseAPISetPageSegMode(E->api, E->mode == 2 ? PSM_SINGLE_BLOCK : PSM_AUTO);
    TessBaseAPISetImage(E->api, m->pix, m->w, m->h, 1, m->w);
    TessBaseAPISetSourceResolution(E->api, 300);
    g.mid = (*env)->GetStaticMethodID(env, g.cls, "Progress", "(II)I");
    g.mon = TessMonitorCreate();
    TessMonitorSetCancelFunc(g.mon, cancelled);
    TessMonitorSetCancelThis(g.mon, &g);
    r = TessBaseAPIRecognize(E->api, g.mon);
    TessMonitorDelete(g.mon);
    if (g.stop || r)
    {
        return g.stop ? 3 : 0;
    }
    TessResultIterator *ri = TessBaseAPIGetIterator(E->api);
    TessPageIterator *pi = TessResultIteratorGetPageIterator(ri);
    do
    {
        char *text = ri ? TessResultIteratorGetUTF8Text(ri, RIL_WORD) : NULL;
        if (text)
        {
            if (n == cap)
            {
                m->words = realloc(m->words, (cap = cap * 2 + 64) * sizeof(Word));
            }
            Word *w = &m->words[n++];
            TessPageIteratorBoundingBox(pi, RIL_WORD, &w->box[0], &w->box[1], &w->box[2], &w->box[3]);
            w->text = text;
            w->line = TessPageIteratorIsAtBeginningOf(pi, RIL_TEXTLINE) ? TessResultIteratorGetUTF8Text(ri, RIL_TEXTLINE) : NULL;
            if (w->line)
            {
                for (size_t k = strlen(w->line); k && (unsigned char)w->line[k - 1] <= ' '; k--)
                {
                    w->line[k - 1] = 0;
                }
                lines++;
            }
        }
    }
    while (ri && TessResultIteratorNext(ri, RIL_WORD));
    TessResultIteratorDelete(ri);
    m->nw = n;
    m->fields = lines ? lowalloc(lines * sizeof(Field)) : NULL;
    for (int i = 0, f = 0; i < n; i++)
    {
        if (m->words[i].line)
        {
            m->fields[f] = (Field){m, f + 1 < lines ? &m->fields[f + 1] : NULL, m->words[i].line};
            f++;
        }
    }
    jlong head = (intptr_t)m->fields;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &head);
    return 1;
}

/** The field's text line, ISO-8859-1 (document mode) or GBK (line mode), NUL-terminated. */
FN(jint, getFieldText)(JNIEnv *env, jobject thiz, jlong field, jbyteArray buf, jint size)
{
    Field *f = PTR(field);

    if (f)
    {
        put(env, buf, size, f->text, f->img->eng->mode == 2 ? "GBK//TRANSLIT" : "ISO-8859-1//TRANSLIT");
    }
    return f != NULL;
}

FN(jlong, getNextField)(JNIEnv *env, jobject thiz, jlong field)
{
    return field ? (intptr_t)((Field *)PTR(field))->next : 0;
}

/**
 * The word of the field's image nearest to the point pt (l==r, t==b), a box containing it
 * first: its box l,t,r,b into rect and its text, GBK, into word. 1 when the image has a word.
 */
FN(jint, OcrENWordDetect)(JNIEnv *env, jobject thiz, jlong field, jintArray pt, jintArray rect, jbyteArray word)
{
    Field *f = PTR(field);
    Word *best = NULL;
    long bestd = -1;
    jint p[4];

    if (!f)
    {
        return 0;
    }
    (*env)->GetIntArrayRegion(env, pt, 0, 4, p);
    for (Word *w = f->img->words; w < f->img->words + f->img->nw; w++)
    {
        long dx = p[0] < w->box[0] ? w->box[0] - p[0] : p[0] > w->box[2] ? p[0] - w->box[2] : 0;
        long dy = p[1] < w->box[1] ? w->box[1] - p[1] : p[1] > w->box[3] ? p[1] - w->box[3] : 0;
        if (bestd < 0 || dx * dx + dy * dy < bestd)
        {
            bestd = dx * dx + dy * dy;
            best = w;
        }
    }
    if (!best)
    {
        return 0;
    }
    (*env)->SetIntArrayRegion(env, rect, 0, 4, best->box);
    put(env, word, (*env)->GetArrayLength(env, word), best->text, "GBK//TRANSLIT");
    return 1;
}

/** 2 (blurred) when the variance of the 4-neighbour Laplacian is below BLUR_VARIANCE, else 1. */
FN(jint, imageChecking)(JNIEnv *env, jobject thiz, jlong eng, jlong img, jint type)
{
    Image *m = PTR(img);
    double s = 0, s2 = 0, n = 0;

    for (int y = 1; y + 1 < m->h; y++)
    {
        for (int x = 1; x + 1 < m->w; x++)
        {
            const unsigned char *q = m->pix + (size_t)y * m->w + x;
            int v = 4 * q[0] - q[-1] - q[1] - q[-m->w] - q[m->w];
            s += v;
            s2 += (double)v * v;
            n++;
        }
    }
    return n && s2 / n - (s / n) * (s / n) >= BLUR_VARIANCE ? 1 : 2;
}
