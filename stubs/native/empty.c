/*
 * Stand-in for the app's native libraries that own no JNI function here (the C++ runtime, ssl,
 * crypto, protobuf, expat, the mv3_* player base libraries, ...), which no registry serves.
 * build/native.sh builds this empty file for each such library name the Java code loads, so that
 * System.loadLibrary finds them; the libraries that own native methods are built from their own
 * C files beside this one.
 */
