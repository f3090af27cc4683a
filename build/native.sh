#!/usr/bin/env bash
# Build step run by Maven (generate-resources): builds the native stand-ins in stubs/native with
# gcc into target/native, one library for each name the Java code loads (java.library.path of the
# tests and the start command).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native
mkdir -p $out
libs="ImageStitch OKHttpNative P2PWrapper audiobuffer c++_shared coreservice crypto.so expat gnustl_shared
mp4mux mp4muxproxy mv3_common mv3_jni mv3_jni_4.0 mv3_mediarecorder mv3_mpplat mv3_platform mv3_playerbase
mv3_playerutils mv3_rtplayer mv3_sourceparser p2p privarexP2P protobuf slink ssl.so stlport_shared tcpbuffer"
if [ ! -f $out/.built ] || [ stubs/native/empty.c -nt $out/.built ]; then
    gcc -shared -fPIC -o $out/empty.so stubs/native/empty.c
    for name in $libs; do cp $out/empty.so "$out/lib$name.so"; done
    touch $out/.built
fi
