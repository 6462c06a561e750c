#!/usr/bin/env python3
"""Writes src/main/resources/seq.bin from seq/seq.txt: big-endian shorts, the entry count, then
per entry its length and its values."""
import os
import re
import struct

here = os.path.dirname(os.path.abspath(__file__))
entries = {}
values = None
for line in open(os.path.join(here, 'seq.txt')):
    line = line.split('#')[0]
    start = re.match(r'\s*(\d+):', line)
    if start:
        values = entries.setdefault(int(start.group(1)), [])
        line = line[start.end():]
    if values is not None:
        values.extend(int(v) for v in line.split())
out = struct.pack('>h', max(entries) + 1)
for i in range(max(entries) + 1):
    vals = entries.get(i, [])
    out += struct.pack('>%dh' % (len(vals) + 1), len(vals), *vals)
with open(os.path.join(here, '..', 'src', 'main', 'resources', 'seq.bin'), 'wb') as f:
    f.write(out)
