#!/usr/bin/env python3
"""Pins every resource under src/main/res to the id that R.java gives it.

R.java stays the app's R class, so aapt must number each resource as R.java does. This script
writes res/values/ids.xml (every id that the layouts and menus name) and res/values/public.xml
(every resource defined under res/ that R.java names, with R.java's id; any other after R.java's ids). Run it after adding or
removing a resource: python3 tools/pin_resources.py
"""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = sys.argv[1] if len(sys.argv) > 1 else os.path.join(top, "src/main/res")
rjava = os.path.join(top, "src/main/java/com/braroria/app/R.java")

ids = {}
kind = None
for line in open(rjava, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2).lower()

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "drawable": "drawable", "bool": "bool", "integer": "integer"}
defined = set()
layout_ids = set()
for d in sorted(os.listdir(res)):
    folder = os.path.join(res, d)
    base = d.split("-")[0]
    for f in sorted(os.listdir(folder)):
        path = os.path.join(folder, f)
        text = open(path, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        if base == "values":
            if f in ("public.xml", "ids.xml"):
                continue
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], name.replace(".", "_")))
                elif tag == "attr" and not name.startswith("android:"):
                    defined.add(("attr", name))
            for a, b in re.findall(r"<item\s[^>]*type=\"id\"[^>]*name=\"(\w+)\"|<item\s[^>]*name=\"(\w+)\"[^>]*type=\"id\"", text):
                defined.add(("id", a or b))
        else:
            defined.add((base, os.path.splitext(os.path.splitext(f)[0])[0] if f.endswith(".9.png") else os.path.splitext(f)[0]))
            layout_ids.update(re.findall(r"@\+id/(\w+)", text))

for name in layout_ids:
    defined.add(("id", name))

values = os.path.join(res, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin_resources.py -->\n<resources>\n')
    for name in sorted(layout_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")

unpinned = []
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin_resources.py: R.java\'s ids -->\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) in ids:
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
        else:
            unpinned.append((kind, name))
    # a resource that R.java lacks takes the next id after R.java's last of its type, so that it
    # never takes the id of a name that R.java gives and res/ does not define
    for kind, name in unpinned:
        last = max(int(v, 16) for (k, n), v in ids.items() if k == kind)
        ids[(kind, name)] = "0x%08x" % (last + 1)
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")
if unpinned:
    print("not in R.java, pinned after it: " + ", ".join("%s/%s" % u for u in unpinned), file=sys.stderr)
