#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (no Android Gradle plugin here).

Unpacks the AARs that Maven copied to target/aars into target/classes, links the resources with
Debian's aapt (R for com.bengalishaadi.android and an R for each library package, and
target/resources.ap_ for Robolectric), and writes the view binding classes that AGP would
generate from our layouts.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
APP = 'com.bengalishaadi.android'
BINDING_PKG = 'com.zalvara.android.databinding'
ANDROID = '{http://schemas.android.com/apk/res/android}'


def unpack_aars():
    classes = os.path.join(T, 'classes')
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    libs = []
    aars = os.path.join(T, 'aars')
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            names = z.namelist()
            for jar in [n for n in names if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]:
                with zipfile.ZipFile(z.open(jar)) as j:
                    for e in j.namelist():
                        if (e.endswith('.class') and not e.startswith('META-INF')) or e.endswith('.kotlin_module'):
                            j.extract(e, classes)
            package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
            res = None
            if any(n.startswith('res/') and not n.endswith('/') for n in names):
                res = os.path.join(T, 'aar-res', name[:-4])
                shutil.rmtree(res, ignore_errors=True)
                for n in names:
                    if n.startswith('res/') and not n.endswith('/'):
                        z.extract(n, res)
                res = os.path.join(res, 'res')
                fix_res(res)
            rtxt = len(z.read('R.txt')) if 'R.txt' in names else 0
            libs.append((rtxt, package, res))
    libs.sort(key=lambda l: -l[0])
    return libs


def fix_res(res):
    """aapt v1 reads neither <id name>, nor a format on an android: attr in a styleable, nor an
    @id used before its @+id in a layout."""
    for d, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(d, f)
            s = open(p, encoding='utf-8').read()
            o = s
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]+")', r'\1\2', s)
            s = re.sub(r'(<attr[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r'\1', s)
            if os.path.basename(d).startswith('layout'):
                s = s.replace('"@id/', '"@+id/')
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)


def link(framework, libs):
    gen = os.path.join(T, 'generated-sources', 'android')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-I', framework, '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src/main/res')]
    for _, _, res in libs:
        if res:
            cmd += ['-S', res]
    cmd += ['-J', gen, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    rpath = os.path.join(gen, *APP.split('.'), 'R.java')
    r = open(rpath, encoding='utf-8').read()
    r = r.replace('public static final class', 'public static class')
    open(rpath, 'w', encoding='utf-8').write(r)
    inner = re.findall(r'public static class (\w+)', r)
    for _, package, _ in libs:
        if package == APP:
            continue
        d = os.path.join(gen, *package.split('.'))
        os.makedirs(d, exist_ok=True)
        body = ''.join(f'    public static class {c} extends {APP}.R.{c} {{}}\n' for c in inner)
        open(os.path.join(d, 'R.java'), 'w').write(f'package {package};\n\npublic final class R {{\n{body}}}\n')
    return gen


def camel(name, upper):
    parts = [p for p in re.split(r'_', name) if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_class(tag):
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'):
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    return 'android.widget.' + tag


def bindings(gen):
    layouts = os.path.join(ROOT, 'src/main/res/layout')
    out = os.path.join(gen, *BINDING_PKG.split('.'))
    os.makedirs(out, exist_ok=True)
    for f in sorted(os.listdir(layouts)):
        if not f.endswith('.xml'):
            continue
        root = ET.parse(os.path.join(layouts, f)).getroot()
        if root.tag in ('layout', 'merge'):
            continue  # data bindings are written by hand; merge layouts have no binding here
        cls = camel(f[:-4], True) + 'Binding'
        fields, finds = [], []
        for el in root.iter():
            vid = el.get(ANDROID + 'id')
            if el is root or not vid or not vid.startswith('@+id/'):
                continue
            vid = vid[5:]
            field = camel(vid, False)
            if el.tag == 'include':
                inc = el.get('layout').split('/')[-1]
                t = camel(inc, True) + 'Binding'
                finds.append(f'        {t} {field} = {t}.bind(rootView.findViewById({APP}.R.id.{vid}));')
            else:
                t = view_class(el.tag)
                finds.append(f'        {t} {field} = rootView.findViewById({APP}.R.id.{vid});')
            fields.append((t, field))
        rt = view_class(root.tag)
        decl = ''.join(f'    public final {t} {n};\n' for t, n in fields)
        params = ''.join(f', {t} {n}' for t, n in fields)
        assign = ''.join(f'        this.{n} = {n};\n' for _, n in fields)
        args = ''.join(f', {n}' for _, n in fields)
        src = f'''// Generated by tools/prepare.py from layout/{f}, as AGP's view binding would be.
package {BINDING_PKG};

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class {cls} implements androidx.viewbinding.ViewBinding {{
    private final {rt} rootView;
{decl}
    private {cls}({rt} rootView{params}) {{
        this.rootView = rootView;
{assign}    }}

    @Override
    public {rt} getRoot() {{
        return rootView;
    }}

    public static {cls} inflate(LayoutInflater inflater) {{
        return inflate(inflater, null, false);
    }}

    public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
        View root = inflater.inflate({APP}.R.layout.{f[:-4]}, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }}

    public static {cls} bind(View view) {{
        {rt} rootView = ({rt}) view;
{chr(10).join(finds)}
        return new {cls}(rootView{args});
    }}
}}
'''
        open(os.path.join(out, cls + '.java'), 'w').write(src)


def main():
    libs = unpack_aars()
    gen = link(sys.argv[1], libs)
    bindings(gen)


if __name__ == '__main__':
    main()
