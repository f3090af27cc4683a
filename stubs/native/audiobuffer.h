/*
 * Part of the native stand-ins (see audiobuffer.c and tcpbuffer.c): the head of the audio buffer
 * whose address audiobuffer's Init hands out as its handle. The session library (tcpbuffer) is
 * given that handle with Add_Audiobuffer and reads from it the talk the camera receives.
 */
#ifndef AUDIOBUFFER_H
#define AUDIOBUFFER_H

typedef struct {
    int sample_rate;
    /* bytes of 16-bit mono PCM recorded since Init */
    volatile long long recorded;
    /* level of the last frame and the loudest since Start, in dB over one sample step */
    volatile int decibel;
    volatile int loudest;
} talk_buffer;

#endif
