#!/usr/bin/env python3
"""Run by the pom at generate-sources (from the project dir), after copy-dependencies put the AARs in target/aar/.

1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes);
2. compiles the AARs' res and src/main/res with aapt2 and links them into target/imfull.ap_, keeping the ids
   of the committed R.java files (a --stable-ids file made from them) and writing R classes only for the
   library packages whose bytecode uses one (not com.fenvilin.imfull nor androidx.fragment: those are committed);
3. writes Robolectric's com/android/tools/test_config.properties.
"""
import glob, io, os, re, subprocess, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP = "com.fenvilin.imfull"
COMMITTED_R = ["src/main/java/com/fenvilin/imfull/R.java", "src/main/java/androidx/fragment/R.java"]
T = os.path.abspath("target")
RES = T + "/res"


def fresh(out, src):
    return os.path.exists(out) and os.path.getmtime(out) >= os.path.getmtime(src)


def aapt2(*args):
    subprocess.run(["aapt2", *args], check=True)


os.makedirs(RES, exist_ok=True)
flats, r_packages = [], []
for kind, classes in (("main", "classes"), ("test", "test-classes")):
    for aar in sorted(glob.glob(f"{T}/aar/{kind}/*.aar")):
        name = os.path.basename(aar)[:-4]
        z = zipfile.ZipFile(aar)
        pkg = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        jars = [n for n in z.namelist() if n == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", n)]
        for jar in jars:
            j = zipfile.ZipFile(io.BytesIO(z.read(jar)))
            if not fresh(f"{RES}/{name}.done", aar):
                j.extractall(f"{T}/{classes}")
            # a library whose classes read its own R needs a generated R class
            r = pkg.replace(".", "/") + "/R$"
            if any(r.encode() in j.read(c) for c in j.namelist() if c.endswith(".class")):
                r_packages.append(pkg)
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if res:
            flat = f"{RES}/{name}.flata"
            if not fresh(flat, aar):
                z.extractall(f"{RES}/{name}", res)
                aapt2("compile", "--dir", f"{RES}/{name}/res", "-o", flat)
            flats.append(flat)
        open(f"{RES}/{name}.done", "w").close()

aapt2("compile", "--dir", "src/main/res", "-o", f"{RES}/app.flata")
flats.append(f"{RES}/app.flata")
link = ["link", "--manifest", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "--auto-add-overlay"]
for f in flats:
    link += ["-R", f]

# First link only to learn every resource's real name: R fields have '_' where a style name has '.'.
aapt2(*link, "--emit-ids", f"{RES}/emitted-ids.txt", "-o", f"{RES}/first.ap_")
names = {}
for line in open(f"{RES}/emitted-ids.txt"):
    m = re.match(r"[\w.]+:(\w+)/(\S+) = ", line)
    if m:
        names[m[1], m[2].replace(".", "_")] = m[2]

stable, committed = {}, set()
for path in COMMITTED_R:
    committed.add(path[len("src/main/java/"):-len("/R.java")].replace("/", "."))
    typ = None
    for line in open(path):
        m = re.search(r"static final class (\w+)", line)
        if m:
            typ = m[1]
        m = re.search(r"static int (\w+) = (\d+);", line)
        if m and typ != "styleable":
            if (typ, m[1]) in names:
                stable[typ, names[typ, m[1]]] = int(m[2])
            else:
                print(f"link-res: no resource for {path}: {typ}.{m[1]}")
with open(f"{RES}/stable-ids.txt", "w") as f:
    for (typ, name), rid in sorted(stable.items()):
        f.write(f"{APP}:{typ}/{name} = 0x{rid:08x}\n")

# Second link: the real one, ids kept; library R classes go to target/generated-sources/r.
gen = T + "/generated-sources/r"
libs = [p for p in dict.fromkeys(r_packages) if p not in committed]
aapt2(*link, "--stable-ids", f"{RES}/stable-ids.txt", "--java", gen, "--custom-package", libs[0],
      "--extra-packages", ":".join(libs[1:]), "--non-final-ids", "-o", f"{T}/imfull.ap_")

os.makedirs(f"{T}/test-classes/com/android/tools", exist_ok=True)
with open(f"{T}/test-classes/com/android/tools/test_config.properties", "w") as f:
    f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
            f"android_resource_apk={T}/imfull.ap_\n"
            f"android_custom_package={APP}\n")
