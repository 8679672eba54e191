#!/usr/bin/env python3
"""Stand-in for the outside server that served the app's audio.

A static file server on localhost. At start it generates a few short sound files (16-bit mono
WAV, two seconds each) and serves them at the addresses that the app's playlist arrays name:
http://localhost:8910/<file>.

    python3 stubs/audio_host.py [port]
"""
import functools
import http.server
import math
import random
import struct
import sys
import tempfile
import wave

RATE = 8000
SECONDS = 2


def rain(t, rnd):
    return rnd.uniform(-0.3, 0.3)


def whisper(t, rnd):
    return rnd.uniform(-0.2, 0.2) * (0.5 + 0.5 * math.sin(2 * math.pi * 3 * t))


def pages(t, rnd):
    return rnd.uniform(-0.6, 0.6) if (t * 2) % 1 < 0.08 else 0.0


def tapping(t, rnd):
    return math.sin(2 * math.pi * 900 * t) * max(0.0, 1 - ((t * 4) % 1) * 20)


def brushing(t, rnd):
    return rnd.uniform(-0.4, 0.4) * abs(math.sin(2 * math.pi * 1.5 * t))


def hum(t, rnd):
    return 0.3 * math.sin(2 * math.pi * 110 * t) + 0.1 * math.sin(2 * math.pi * 220 * t)


SOUNDS = {"rain.wav": rain, "whisper.wav": whisper, "pages.wav": pages,
          "tapping.wav": tapping, "brushing.wav": brushing, "hum.wav": hum}


def generate(directory):
    rnd = random.Random(1)
    for name, sound in SOUNDS.items():
        with wave.open(f"{directory}/{name}", "wb") as out:
            out.setnchannels(1)
            out.setsampwidth(2)
            out.setframerate(RATE)
            frames = (sound(i / RATE, rnd) for i in range(RATE * SECONDS))
            out.writeframes(b"".join(struct.pack("<h", int(32767 * max(-1.0, min(1.0, f))))
                                     for f in frames))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8910
    with tempfile.TemporaryDirectory() as directory:
        generate(directory)
        handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=directory)
        with http.server.ThreadingHTTPServer(("localhost", port), handler) as server:
            print(f"Serving {', '.join(SOUNDS)} on http://localhost:{port}/", flush=True)
            server.serve_forever()


if __name__ == "__main__":
    main()
