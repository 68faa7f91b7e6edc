/*
 * Stand-in for the app's native camera dictionary engine (libcamdict, bound by NativeCamDict).
 * Only its text finding is used: it copies the 8-bit gray pixels that libimageengine decoded,
 * finds the words and text lines with Debian's libtesseract layout analysis (no recognition),
 * and answers the box of the words on the line under a selection or point. No translation data
 * is loaded. Engine handles lie below 2^31.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>
#include "low.h"

#define FN(type, name) JNIEXPORT type JNICALL Java_mellerel_doc_reader_eu_NativeCamDict_##name
#define D ((Dict *)(intptr_t)eng)

/** A word box l,t,r,b and the number of its text line. */
typedef struct
{
    int box[4], line;
} Word;

typedef struct
{
    TessBaseAPI *api;
    unsigned char *pix;
    int w, h;
    Word *words;
    int nw, analysed;
} Dict;

/** Distance between the ranges a0..a1 and b0..b1 (0 when they overlap). */
static long gap(int a0, int a1, int b0, int b1)
{
    return a0 > b1 ? a0 - b1 : b0 > a1 ? b0 - a1 : 0;
}

/** Finds the text blocks' words of the loaded image once per image. */
static void analyse(Dict *d)
{
    int cap = 0, line = 0;

    if (!d->api)
    {
        d->api = TessBaseAPICreate();
        TessBaseAPIInitForAnalysePage(d->api);
        TessBaseAPISetPageSegMode(d->api, PSM_AUTO);
    }
    TessBaseAPISetImage(d->api, d->pix, d->w, d->h, 1, d->w);
    TessBaseAPISetSourceResolution(d->api, 300);
    TessPageIterator *it = TessBaseAPIAnalyseLayout(d->api);
    do
    {
        Word w;
        if (it && TessPageIteratorBlockType(it) < PT_FLOWING_IMAGE
            && TessPageIteratorBoundingBox(it, RIL_WORD, &w.box[0], &w.box[1], &w.box[2], &w.box[3]))
        {
            w.line = line += TessPageIteratorIsAtBeginningOf(it, RIL_TEXTLINE);
            if (d->nw == cap)
            {
                d->words = realloc(d->words, (cap = cap * 2 + 64) * sizeof(Word));
            }
            d->words[d->nw++] = w;
        }
    }
    while (it && TessPageIteratorNext(it, RIL_WORD));
    TessPageIteratorDelete(it);
    d->analysed = 1;
}

/**
 * The box of the word nearest to the selection l,t,r,b (a point when l==r, t==b) joined with
 * the other words of its line that the selection spans, with a margin (less to the sides than
 * above and below, to stay clear of the neighbouring words), into out. 1 = found.
 */
static jint find(JNIEnv *env, Dict *d, int l, int t, int r, int b, jintArray out)
{
    Word *best = NULL;
    long bestk = -1;

    if (!d->analysed)
    {
        analyse(d);
    }
    for (Word *w = d->words; w < d->words + d->nw; w++)
    {
        long k = (gap(w->box[0], w->box[2], l, r) + gap(w->box[1], w->box[3], t, b)) * 100000
                 + labs((long)w->box[1] + w->box[3] - t - b);
        if (bestk < 0 || k < bestk)
        {
            bestk = k;
            best = w;
        }
    }
    if (!best)
    {
        return 0;
    }
    int u[4];
    memcpy(u, best->box, sizeof u);
    for (Word *w = d->words; w < d->words + d->nw; w++)
    {
        if (w->line == best->line && w->box[0] <= r && w->box[2] >= l)
        {
            u[0] = w->box[0] < u[0] ? w->box[0] : u[0];
            u[1] = w->box[1] < u[1] ? w->box[1] : u[1];
            u[2] = w->box[2] > u[2] ? w->box[2] : u[2];
            u[3] = w->box[3] > u[3] ? w->box[3] : u[3];
        }
    }
    int my = (u[3] - u[1]) / 3 + 4, mx = my / 2;
    jint o[4] = {u[0] > mx ? u[0] - mx : 0, u[1] > my ? u[1] - my : 0,
                 u[2] + mx < d->w ? u[2] + mx : d->w, u[3] + my < d->h ? u[3] + my : d->h};
    (*env)->SetIntArrayRegion(env, out, 0, 4, o);
    return 1;
}

FN(jlong, constructDictEngine)(JNIEnv *env, jobject thiz)
{
    return (intptr_t)lowalloc(sizeof(Dict));
}

FN(jint, destructDictEngine)(JNIEnv *env, jobject thiz, jlong eng)
{
    if (D->api)
    {
        TessBaseAPIDelete(D->api);
    }
    free(D->pix);
    free(D->words);
    lowfree(D);
    return 1;
}

/** Nothing to load: the stand-in does not translate. */
FN(jint, initTranData)(JNIEnv *env, jobject thiz, jlong eng, jbyteArray dir, jint lang)
{
    return 1;
}

/** Copies the w x h gray pixels at address pix; 0 without pixels. */
FN(jint, loadImageMem)(JNIEnv *env, jobject thiz, jlong eng, jlong pix, jint w, jint h)
{
    Dict *d = D;

    if (!pix || w <= 0 || h <= 0)
    {
        return 0;
    }
    free(d->pix);
    d->pix = malloc((size_t)w * h);
    memcpy(d->pix, (void *)(intptr_t)pix, (size_t)w * h);
    d->w = w;
    d->h = h;
    d->nw = 0;
    d->analysed = 0;
    return 1;
}

/** in = the selection l,t,r,b; out = the box of the words there (see find). */
FN(jint, imageCharDetection)(JNIEnv *env, jobject thiz, jlong eng, jintArray in, jintArray out)
{
    jint s[4];

    (*env)->GetIntArrayRegion(env, in, 0, 4, s);
    return find(env, D, s[0], s[1], s[2], s[3], out);
}

/** pt = x,y; out = the box of the word there (see find). */
FN(jint, videoCharDetection)(JNIEnv *env, jobject thiz, jlong eng, jintArray pt, jintArray out)
{
    jint p[2];

    (*env)->GetIntArrayRegion(env, pt, 0, 2, p);
    return find(env, D, p[0], p[1], p[0], p[1], out);
}
