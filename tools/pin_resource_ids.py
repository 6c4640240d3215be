#!/usr/bin/env python3
"""Pins every resource under src/main/res to the id that the first commit's R.java gives it.

aapt 1 keeps an id that res/values/public.xml names. This writes that file, and
res/values/ids.xml for the ids that layouts and menus make with @+id/ (aapt refuses a public
line for an id that only a layout makes). Run it after adding or removing a resource.
"""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/arcsoft/snsalbum/R.java')
GENERATED = ('public.xml', 'ids.xml')


def read_r_ids():
    ids = {}
    kind = None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_resources():
    found = set()
    made_ids = set()
    values_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
                   'integer': 'integer', 'bool': 'bool', 'array': 'array',
                   'string-array': 'array', 'integer-array': 'array', 'attr': 'attr'}
    for folder in sorted(os.listdir(RES)):
        path = os.path.join(RES, folder)
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(path)):
            text = open(os.path.join(path, name), encoding='utf-8', errors='replace').read()
            if kind == 'values':
                if name in GENERATED:
                    continue
                for tag, rname in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                    if tag in values_tags:
                        found.add((values_tags[tag], rname.replace('.', '_')))
                for rtype, rname in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                    found.add((rtype, rname))
            else:
                found.add((kind, os.path.splitext(name.split('.9.')[0])[0]))
                made_ids.update(re.findall(r'@\+id/(\w+)', text))
    for rname in made_ids:
        found.add(('id', rname))
    return found, made_ids


def main():
    r_ids = read_r_ids()
    found, made_ids = defined_resources()
    lines = []
    for rtype, rname in sorted(found, key=lambda k: (k[0], r_ids.get(k, 0), k[1])):
        if (rtype, rname) not in r_ids:
            print('not in R.java, left unpinned: %s/%s' % (rtype, rname), file=sys.stderr)
            continue
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, rname, r_ids[(rtype, rname)]))
    values = os.path.join(RES, 'values')
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resource_ids.py -->\n<resources>\n')
        out.write('\n'.join(lines) + '\n</resources>\n')
    with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resource_ids.py -->\n<resources>\n')
        out.write(''.join('    <item type="id" name="%s" />\n' % n for n in sorted(made_ids)))
        out.write('</resources>\n')


if __name__ == '__main__':
    main()
