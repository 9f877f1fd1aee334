/*
 * roomeq: the bass room-EQ maths behind BassCalibrationMainActivity's two native methods (JNI,
 * plain C and libm).
 *
 * The sweep it assumes the speaker plays on PUT playsweep: an exponential sine sweep from 20 Hz to
 * 20 kHz, amplitude 1, SWEEP_LEN = 161868 samples (3.37 s) at 48 kHz, no fades. The 161867 that the
 * location fragments add to the recording length is SWEEP_LEN - 1: recording + sweep - 1 samples
 * is the length of the impulse response array they hand in.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define PI 3.14159265358979323846
#define SWEEP_LEN 161868
#define SWEEP_F1 20.0
#define SWEEP_F2 20000.0
#define POINTS 16384        /* response points, 0 .. fs/2 in fs/2/16383 steps, as the graph reads them */
#define WIN (2 * POINTS)    /* samples of each impulse response taken for its spectrum */
#define BASS_LO 20.0        /* the three bands go between these frequencies */
#define BASS_HI 250.0
#define REF_LO 300.0        /* 0 dB is the mean level between these frequencies */
#define REF_HI 3000.0
#define MAX_CUT 12.0

/* in-place radix-2 FFT of n (a power of two) complex points; inv: inverse, scaled by 1/n */
static void fft(double *re, double *im, int n, int inv) {
    for (int i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    double *wr = malloc(n / 2 * sizeof(double)), *wi = malloc(n / 2 * sizeof(double));
    for (int k = 0; k < n / 2; k++) { wr[k] = cos(2 * PI * k / n); wi[k] = (inv ? 1 : -1) * sin(2 * PI * k / n); }
    for (int len = 2; len <= n; len <<= 1)
        for (int i = 0; i < n; i += len)
            for (int k = 0; k < len / 2; k++) {
                int j = i + k + len / 2, t = k * (n / len);
                double xr = re[j] * wr[t] - im[j] * wi[t], xi = re[j] * wi[t] + im[j] * wr[t];
                re[j] = re[i + k] - xr; im[j] = im[i + k] - xi;
                re[i + k] += xr; im[i + k] += xi;
            }
    free(wr); free(wi);
    if (inv)
        for (int i = 0; i < n; i++) { re[i] /= n; im[i] /= n; }
}

/*
 * Deconvolves the recording by the sweep (spectral division, regularised) into IR_L, delay 0 first.
 * The response must stand out: its peak, searched within the recording's length, must be at least
 * 20 dB above the RMS of the rest, lim samples after the peak (the response's own decay; the
 * callers pass one second) and lim/100 before it left out. Else it returns false, IR_L untouched,
 * and the callers show the failed measurement.
 */
JNIEXPORT jboolean JNICALL Java_com_quavorio_soundsteer_sl_ui_RoomEq_BassCalibrationMainActivity_calculate_1impulse_1response(
        JNIEnv *env, jobject self, jfloatArray L, jint length_L, jdoubleArray IR_L, jdouble lim) {
    int n = length_L < (*env)->GetArrayLength(env, L) ? length_L : (*env)->GetArrayLength(env, L);
    int ir_len = (*env)->GetArrayLength(env, IR_L), N = 1;
    if (n <= 0) return JNI_FALSE;
    while (N < n + SWEEP_LEN - 1) N <<= 1;
    double *rr = calloc(N, sizeof(double)), *ri = calloc(N, sizeof(double));
    double *sr = calloc(N, sizeof(double)), *si = calloc(N, sizeof(double));
    float *rec = malloc(n * sizeof(float));
    (*env)->GetFloatArrayRegion(env, L, 0, n, rec);
    for (int i = 0; i < n; i++) rr[i] = rec[i];
    free(rec);
    double T = SWEEP_LEN / 48000.0, w = log(SWEEP_F2 / SWEEP_F1);
    for (int i = 0; i < SWEEP_LEN; i++)
        sr[i] = sin(2 * PI * SWEEP_F1 * T / w * (exp(i / 48000.0 / T * w) - 1));
    fft(rr, ri, N, 0);
    fft(sr, si, N, 0);
    double smax = 0;
    for (int i = 0; i < N; i++) if (sr[i] * sr[i] + si[i] * si[i] > smax) smax = sr[i] * sr[i] + si[i] * si[i];
    for (int i = 0; i < N; i++) {
        double d = sr[i] * sr[i] + si[i] * si[i] + 1e-4 * smax;
        double a = (rr[i] * sr[i] + ri[i] * si[i]) / d, b = (ri[i] * sr[i] - rr[i] * si[i]) / d;
        rr[i] = a; ri[i] = b;
    }
    fft(rr, ri, N, 1);
    int p = 0;
    for (int i = 0; i < n; i++) if (fabs(rr[i]) > fabs(rr[p])) p = i;
    double noise = 0;
    int count = 0;
    for (int i = 0; i < n; i++)
        if (i + lim / 100 < p || i >= p + lim) { noise += rr[i] * rr[i]; count++; }
    jboolean ok = count > 0 && rr[p] * rr[p] > 100 * noise / count;
    if (ok) (*env)->SetDoubleArrayRegion(env, IR_L, 0, ir_len < N ? ir_len : N, rr);
    free(rr); free(ri); free(sr); free(si);
    return ok;
}

/* level in dB that a peaking biquad (RBJ cookbook; fc, Q, g in dB) gives at f */
static double peq_db(double fc, double Q, double g, double f, double fs) {
    double A = pow(10, g / 40), w0 = 2 * PI * fc / fs, al = sin(w0) / (2 * Q), c = cos(w0);
    double b[3] = {1 + al * A, -2 * c, 1 - al * A}, a[3] = {1 + al / A, -2 * c, 1 - al / A};
    double w = 2 * PI * f / fs, nr = 0, ni = 0, dr = 0, di = 0;
    for (int k = 0; k < 3; k++) {
        nr += b[k] * cos(k * w); ni -= b[k] * sin(k * w);
        dr += a[k] * cos(k * w); di -= a[k] * sin(k * w);
    }
    return 10 * log10((nr * nr + ni * ni) / (dr * dr + di * di));
}

/*
 * From the impulse responses of every position (both speakers, the non-null ones), the power
 * average of their spectra, 1/6-octave smoothed, in dB with the 300 Hz - 3 kHz mean at 0 dB, into
 * urls; three peaking bands that cut the highest peaks between 20 and 250 Hz (a peak under 1 dB
 * gets a band of 0 dB), and the averaged response with them into urls_result.
 */
JNIEXPORT jobject JNICALL Java_com_quavorio_soundsteer_sl_ui_RoomEq_BassCalibrationMainActivity_calculate_1auto_1eq(
        JNIEnv *env, jobject self, jint num_measurements, jint fs, jdoubleArray urls, jdoubleArray urls_result,
        jdoubleArray a0, jdoubleArray a1, jdoubleArray a2, jdoubleArray a3, jdoubleArray a4, jdoubleArray a5,
        jdoubleArray a6, jdoubleArray a7, jdoubleArray a8, jdoubleArray a9, jdoubleArray a10, jdoubleArray a11,
        jdoubleArray a12, jdoubleArray a13, jdoubleArray a14, jdoubleArray a15, jdoubleArray a16, jdoubleArray a17,
        jdoubleArray a18, jdoubleArray a19, jdoubleArray a20, jdoubleArray a21, jdoubleArray a22, jdoubleArray a23) {
    jdoubleArray irs[24] = {a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11,
                            a12, a13, a14, a15, a16, a17, a18, a19, a20, a21, a22, a23};
    static double re[WIN], im[WIN], pw[POINTS + 1], sum[POINTS + 2], avg[POINTS], cur[POINTS];
    double band[3][3];  /* fc, Q, g */
    int used = 0;
    memset(pw, 0, sizeof pw);
    for (int m = 0; m < 24 && m < 2 * num_measurements; m++) {
        jdoubleArray ir = irs[m];
        if (ir == NULL) continue;
        int len = (*env)->GetArrayLength(env, ir), p = 0;
        double *h = (*env)->GetDoubleArrayElements(env, ir, NULL);
        for (int i = 0; i < len; i++) if (fabs(h[i]) > fabs(h[p])) p = i;
        int start = p > 64 ? p - 64 : 0;
        for (int i = 0; i < WIN; i++) {
            double fade = i < WIN * 3 / 4 ? 1 : 0.5 + 0.5 * cos(PI * (i - WIN * 3 / 4) / (WIN / 4));
            re[i] = start + i < len ? h[start + i] * fade : 0;
            im[i] = 0;
        }
        (*env)->ReleaseDoubleArrayElements(env, ir, h, JNI_ABORT);
        fft(re, im, WIN, 0);
        for (int k = 0; k <= POINTS; k++) pw[k] += re[k] * re[k] + im[k] * im[k];
        used++;
    }
    sum[0] = 0;
    for (int k = 0; k <= POINTS; k++) sum[k + 1] = sum[k] + pw[k] / (used ? used : 1);
    double step = fs / 2.0 / (POINTS - 1), ref = 0;
    int nref = 0;
    for (int k = 0; k < POINTS; k++) {
        double pos = k * (double) POINTS / (POINTS - 1);  /* bin of 0 .. fs/2 in WIN bins */
        int a = (int) floor(pos / pow(2, 1 / 12.0)), b = (int) ceil(pos * pow(2, 1 / 12.0));
        if (b > POINTS) b = POINTS;
        avg[k] = 10 * log10((sum[b + 1] - sum[a]) / (b - a + 1) + 1e-30);
        if (k * step >= REF_LO && k * step <= REF_HI) { ref += avg[k]; nref++; }
    }
    for (int k = 0; k < POINTS; k++) cur[k] = avg[k] -= ref / (nref ? nref : 1);
    for (int j = 0; j < 3; j++) {
        int top = (int) ceil(BASS_LO / step), lo, hi;
        for (int k = top; k * step <= BASS_HI; k++) if (cur[k] > cur[top]) top = k;
        band[j][0] = top * step; band[j][1] = 1; band[j][2] = 0;
        if (cur[top] < 1) continue;
        for (lo = top; lo > 1 && cur[lo] > cur[top] / 2; lo--) ;
        for (hi = top; hi < POINTS - 1 && cur[hi] > cur[top] / 2; hi++) ;
        double Q = sqrt((double) lo * hi) / (hi - lo);
        band[j][1] = Q < 0.5 ? 0.5 : Q > 10 ? 10 : Q;
        band[j][2] = cur[top] > MAX_CUT ? -MAX_CUT : -cur[top];
        for (int k = 1; k < POINTS; k++) cur[k] += peq_db(band[j][0], band[j][1], band[j][2], k * step, fs);
    }
    (*env)->SetDoubleArrayRegion(env, urls, 0, POINTS, avg);
    (*env)->SetDoubleArrayRegion(env, urls_result, 0, POINTS, cur);
    jclass cls = (*env)->FindClass(env, "com/quavorio/soundsteer/sl/ui/RoomEq/EQ_t");
    jobject eq = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    const char *names[3][3] = {{"fc1", "Q1", "g1"}, {"fc2", "Q2", "g2"}, {"fc3", "Q3", "g3"}};
    for (int j = 0; j < 3; j++)
        for (int i = 0; i < 3; i++)
            (*env)->SetDoubleField(env, eq, (*env)->GetFieldID(env, cls, names[j][i], "D"), band[j][i]);
    return eq;
}
