#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar-files: their classes go to target/classes (Maven puts no AAR on a
class path), and the app's res/ is linked with theirs through Debian's aapt, giving R.java for the app and for every
library with resources, and target/resources.apk for Robolectric. Usage: resources.py TARGET FRAMEWORK_RES_APK"""
import glob, io, os, re, subprocess, sys, zipfile

target, framework = sys.argv[1:3]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
classes = os.path.join(target, "classes")
res, packages = ["-S", os.path.join(root, "src/main/res")], []
for aar in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
    out = os.path.join(target, "aars", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
            for name in z.namelist():
                if name == "classes.jar" or re.match(r"libs/.*\.jar$", name):
                    zipfile.ZipFile(io.BytesIO(z.read(name))).extractall(classes)
    r_txt = os.path.join(out, "R.txt")
    if os.path.isfile(r_txt) and os.path.getsize(r_txt):
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(out, "res")):
            res += ["-S", os.path.join(out, "res")]
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
assets = os.path.join(root, "src/main/assets")
subprocess.run(["aapt", "package", "-f", "-m", "-J", gen, "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
                "-I", framework, *res, *(["-A", assets] if os.path.isdir(assets) else []), "--auto-add-overlay",
                "--extra-packages", ":".join(packages), "-F", os.path.join(target, "resources.apk")], check=True)
