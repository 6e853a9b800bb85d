"""Writes values/ids.xml (every id of the first commit's R.java) and values/public.xml (the R.java id of
every resource that the res folder defines) into a copy of src/main/res, so that aapt keeps the ids."""
import os
import re
import sys

r_java, res = sys.argv[1], sys.argv[2]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

defined = {("id", name) for (kind, name) in ids if kind == "id"}
value_tag = re.compile(r'<(string|color|dimen|style|bool|integer|attr|array|string-array|integer-array)\s+name="([^"]+)"')
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for f in os.listdir(os.path.join(res, folder)):
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            continue
        text = open(os.path.join(res, folder, f), encoding="utf-8").read()
        for tag, name in value_tag.findall(text):
            tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            defined.add((tag, name.replace(".", "_")))
        for name in re.findall(r'<item\s+(?:name="([^"]+)"\s+type="id"|type="id"\s+name="([^"]+)")', text):
            defined.add(("id", name[0] or name[1]))

values = os.path.join(res, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for (kind, name) in sorted(ids):
        if kind == "id":
            out.write('    <item type="id" name="%s" />\n' % name)
    out.write("</resources>\n")
styles = {}
for (kind, name) in defined:
    if kind == "style":
        styles[name.replace(".", "_")] = name
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for (kind, name), value in sorted(ids.items()):
        if (kind, name) in defined:
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, styles.get(name, name) if kind == "style" else name, value))
    out.write("</resources>\n")
