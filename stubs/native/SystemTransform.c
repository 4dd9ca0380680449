/* Stand-in for the Hikvision native library SystemTransform (libSystemTransform.so): empty, so that System.loadLibrary("SystemTransform") finds a library. */
