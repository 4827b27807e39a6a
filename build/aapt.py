#!/usr/bin/env python3
"""Packs src/main/res, src/main/assets and the manifest with Debian's aapt into target/isay-resources.ap_,
giving each resource the id that the committed R.java holds (through a generated values/public.xml), and
writes com/android/tools/test_config.properties so that Robolectric reads the packed resources."""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src_res = os.path.join(root, "src/main/res")
target = os.path.join(root, "target")
res = os.path.join(target, "res")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
assets = os.path.join(root, "src/main/assets")
apk = os.path.join(target, "isay-resources.ap_")

ids = {}
kind = None
for line in open(os.path.join(root, "src/main/java/com/dalbetra/isay/R.java")):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

defined = set()
for folder in sorted(os.listdir(src_res)):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(src_res, folder)):
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(os.path.join(src_res, folder, name)).getroot().iter():
            if el.get("name") is None or el.tag == "declare-styleable":
                continue
            if el.tag == "item" and el.get("type") is None:
                continue
            kind_of = {"item": el.get("type"), "string-array": "array", "integer-array": "array"}
            defined.add((kind_of.get(el.tag, el.tag), el.get("name").replace(".", "_")))

shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res)
os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values", "public.xml"), "w") as out:
    out.write("<resources>\n")
    for kind, entries in ids.items():
        for name, value in sorted(entries.items(), key=lambda e: e[1]):
            if kind == "id":
                out.write('  <item type="id" name="%s"/>\n' % name)
            elif (kind, name) not in defined:
                continue
            out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
    out.write("</resources>\n")

os.makedirs(target, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", res, "-A", assets,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk], check=True)
# aapt writes no entries for folders. Robolectric lists a folder among the assets only from its own entry (a
# device finds it from the file paths), so each asset folder gets one: AssetManager.list("") then names the
# emote packs, as ChatActivity expects.
with zipfile.ZipFile(apk, "a") as z:
    for folder, _, _ in os.walk(assets):
        if folder != assets:
            z.writestr("assets/" + os.path.relpath(folder, assets) + "/", b"")

config = os.path.join(target, "classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\n"
              "android_resource_apk=%s\nandroid_custom_package=com.dalbetra.isay\n" % (manifest, res, assets, apk))
