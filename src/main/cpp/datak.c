/* Native library datak: the app's AES keys, each 16 bytes, handed to Global in three parts. */
#include <jni.h>

#define KEY_PART(name, value) \
    JNIEXPORT jstring JNICALL Java_garvidor_companyapp_training_Component_Global_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, value); \
    }

/* getkf(0): key of downloaded files encrypted with key number 0 */
KEY_PART(getkf0_11, "Gv7qT")
KEY_PART(getkf0_12, "2mX9pL")
KEY_PART(getkf0_13, "c4Rw8")
/* getkf(1): key number 1 */
KEY_PART(getkf1_11, "hN3sW")
KEY_PART(getkf1_12, "e6Yb0K")
KEY_PART(getkf1_13, "u5Jd1")
/* getkt(n): the app's other key */
KEY_PART(getkt0_11, "Qz8mA")
KEY_PART(getkt0_12, "r3Vf7N")
KEY_PART(getkt0_13, "o2Ly6")
