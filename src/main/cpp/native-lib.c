/*
 * libnative-lib: native side of AudioUtil.convert(). Converts an AMR-NB voice
 * file (RFC 4867 storage format, "#!AMR\n" magic) to a mono 8 kHz, 32 kbit/s MP3:
 * opencore-amrnb decodes each 20 ms frame to 160 PCM samples, LAME encodes them.
 * Returns 0 on success; 1 input unreadable, 2 not AMR-NB, 3 output not writable,
 * 4 codec init failure. A partial regular output file is removed on failure.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <lame/lame.h>
#include <opencore-amrnb/interf_dec.h>

#define PCM_PER_FRAME 160
#define MP3_BUF_SIZE (PCM_PER_FRAME * 5 / 4 + 7200)

/* Speech bytes following the frame header byte, indexed by frame type (mode). */
static const int amr_frame_bytes[16] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

static int amr_to_mp3(const char *src, const char *dst)
{
    unsigned char frame[32], mp3[MP3_BUF_SIZE];
    short pcm[PCM_PER_FRAME];
    void *amr = NULL;
    lame_t lame = NULL;
    FILE *in, *out;
    struct stat st;
    int rc = 0, n;

    if (!(in = fopen(src, "rb")))
        return 1;
    if (fread(frame, 1, 6, in) != 6 || memcmp(frame, "#!AMR\n", 6) != 0) {
        rc = ferror(in) ? 1 : 2;
        fclose(in);
        return rc;
    }
    if (!(out = fopen(dst, "wb"))) {
        fclose(in);
        return 3;
    }

    amr = Decoder_Interface_init();
    lame = lame_init();
    if (!amr || !lame) {
        rc = 4;
        goto done;
    }
    lame_set_num_channels(lame, 1);
    lame_set_mode(lame, MONO);
    lame_set_in_samplerate(lame, 8000);
    lame_set_out_samplerate(lame, 8000);
    lame_set_brate(lame, 32);
    lame_set_bWriteVbrTag(lame, 0);
    if (lame_init_params(lame) < 0) {
        rc = 4;
        goto done;
    }

    while (fread(frame, 1, 1, in) == 1) {
        size_t size = (size_t) amr_frame_bytes[(frame[0] >> 3) & 0x0f];
        if (size && fread(frame + 1, 1, size, in) != size)
            break; /* truncated last frame: keep what was decoded */
        Decoder_Interface_Decode(amr, frame, pcm, 0);
        n = lame_encode_buffer(lame, pcm, pcm, PCM_PER_FRAME, mp3, sizeof mp3);
        if (n < 0 || fwrite(mp3, 1, (size_t) n, out) != (size_t) n) {
            rc = 3;
            goto done;
        }
    }
    if (ferror(in)) {
        rc = 1;
        goto done;
    }
    n = lame_encode_flush(lame, mp3, sizeof mp3);
    if (n < 0 || fwrite(mp3, 1, (size_t) n, out) != (size_t) n)
        rc = 3;

done:
    if (lame)
        lame_close(lame);
    if (amr)
        Decoder_Interface_exit(amr);
    fclose(in);
    if (fclose(out) != 0 && rc == 0)
        rc = 3;
    if (rc != 0 && stat(dst, &st) == 0 && S_ISREG(st.st_mode))
        remove(dst);
    return rc;
}

JNIEXPORT jint JNICALL
Java_com_stone_wechatfilemanager_base_AudioUtil_convert(JNIEnv *env, jclass clazz,
                                                        jstring srcPath, jstring distPath)
{
    const char *src, *dst;
    int rc;

    (void) clazz;
    if (!srcPath || !distPath)
        return 1;
    src = (*env)->GetStringUTFChars(env, srcPath, NULL);
    dst = (*env)->GetStringUTFChars(env, distPath, NULL);
    rc = (src && dst) ? amr_to_mp3(src, dst) : 1;
    if (src)
        (*env)->ReleaseStringUTFChars(env, srcPath, src);
    if (dst)
        (*env)->ReleaseStringUTFChars(env, distPath, dst);
    return rc;
}
