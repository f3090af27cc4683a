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
# The libraries that own the native methods get their C file; the others stay empty.
source_of() {
    case "$1" in
        coreservice) echo coreservice.c ;;
        tcpbuffer) echo tcpbuffer.c ;;
        audiobuffer) echo audiobuffer.c ;;
        mp4muxproxy) echo mp4muxproxy.c ;;
        P2PWrapper) echo p2pwrapper.c ;;
        mv3_jni|mv3_jni_4.0) echo player.c ;;
        ImageStitch) echo imagestitch.c ;;
        *) echo empty.c ;;
    esac
}
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
if [ ! -f $out/.built ] || [ -n "$(find stubs/native build/native.sh -newer $out/.built)" ]; then
    for name in $libs; do
        gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
            -o "$out/lib$name.so" "stubs/native/$(source_of $name)"
    done
    rm -f $out/empty.so
    touch $out/.built
fi
