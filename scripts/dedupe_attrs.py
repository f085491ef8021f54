#!/usr/bin/env python3
"""Build step: Debian's aapt refuses an attribute that two resource folders each define (the support
library and androidx both define appcompat's and design's). The first definition, in the order the
folders are given, becomes the union of them all (formats, enum and flag values); each later one
becomes a plain reference in its styleable, or goes; a framework attribute is only referenced. Files under src/ are read, never written."""
import collections, glob, os, re, sys

ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)
STYLEABLE = re.compile(r'<declare-styleable\b[^>]*>.*?</declare-styleable>', re.S)
CHILD = re.compile(r'<(enum|flag)\b([^>]*?)/>', re.S)


def props(s):
    return dict(re.findall(r'([\w:]+)\s*=\s*"([^"]*)"', s))


files = [f for d in sys.argv[1:] for f in sorted(glob.glob(os.path.join(d, "values*", "*.xml")))]
texts = {f: open(f, encoding="utf-8").read() for f in files}
defs = collections.defaultdict(list)
for f in files:
    spans = [m.span() for m in STYLEABLE.finditer(texts[f])]
    for m in ATTR.finditer(texts[f]):
        p = props(m.group(1))
        name = p.get("name", "")
        children = CHILD.findall(m.group(3) or "")
        top = not any(s[0] <= m.start() < s[1] for s in spans)
        if name and not name.startswith("android:") and ("format" in p or children or top):
            defs[name].append((p.get("format"), children))
multi = {n for n, d in defs.items() if len(d) > 1}


def merged(name):
    formats, kids = [], collections.OrderedDict()
    kind = None
    for fmt, children in defs[name]:
        for x in (fmt or "").split("|"):
            if x and x not in formats:
                formats.append(x)
        for k, c in children:
            kind = kind or k
            kids.setdefault(props(c)["name"], props(c)["value"])
    head = '<attr name="%s"%s' % (name, ' format="%s"' % "|".join(formats) if formats else "")
    if not kids:
        return head + "/>"
    return head + ">" + "".join('<%s name="%s" value="%s"/>' % (kind, k, v) for k, v in kids.items()) + "</attr>"


done = set()
for f in files:
    text = texts[f]
    spans = [m.span() for m in STYLEABLE.finditer(text)]
    out, last, in_sty = [], 0, {}
    changed = False
    for m in ATTR.finditer(text):
        p = props(m.group(1))
        name = p.get("name", "")
        sty = next((s for s in spans if s[0] <= m.start() < s[1]), None)
        repl = None
        if sty is not None:
            seen_here = in_sty.setdefault(sty, set())
            if name in seen_here:
                repl = ""
            seen_here.add(name)
        defining = "format" in p or CHILD.search(m.group(3) or "") or sty is None
        if repl is None and name.startswith("android:") and defining:
            repl = '<attr name="%s"/>' % name  # the framework defines it
        if repl is None and name in multi and defining:
            if name not in done:
                done.add(name)
                repl = merged(name)
            else:
                repl = '<attr name="%s"/>' % name if sty is not None else ""
        if repl is not None and repl != m.group(0):
            out.append(text[last:m.start()] + repl)
            last = m.end()
            changed = True
    if changed and not f.startswith("src/"):
        out.append(text[last:])
        open(f, "w", encoding="utf-8").write("".join(out))
