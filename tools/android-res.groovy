// Android resource/AAR support for a plain Maven build (run by gmavenplus-plugin:execute
// in generate-sources; bindings: project, log).  It
//  1. unpacks every AAR dependency (any scope) into target/aar/, points the Maven artifact
//     at its classes.jar and marks it "added to classpath", so kotlin-maven-plugin,
//     maven-compiler-plugin and surefire all see it; libs/*.jar inside AARs are added too;
//  2. builds target/aapt/android-stub.apk: the public framework resources of API 30+
//     (names/ids read from android.R in the android-all jar) that Debian's API-29
//     framework-res.apk lacks, so libraries compiled against newer SDKs still link;
//  3. merges the AARs' manifest <application> entries into target/aapt/AndroidManifest.xml;
//  4. expands <macro> resources (unknown to Debian's aapt2), aapt2 compile (cached per AAR)
//     + aapt2 link -> target/aapt/resources.ap_ (binary resources for Robolectric) and R.java
//     for the app and for every AAR package that has resources;
//  5. writes com/android/tools/test_config.properties for Robolectric.
// Properties (pom <properties> or -D): android.aapt2, android.frameworkRes, android.manifest,
// android.resDir, android.assetsDir, android.mergeManifests (true).  After changing the
// android-all version, delete target/aapt/android-stub.apk (or mvn clean).
import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.ArtifactHandler
import java.util.zip.ZipFile

class JarHandler implements ArtifactHandler {
    String getExtension() { 'jar' }; String getDirectory() { null }; String getClassifier() { null }
    String getPackaging() { 'jar' }; boolean isIncludesDependencies() { false }
    String getLanguage() { 'java' }; boolean isAddedToClasspath() { true }
}

def props   = project.properties
def base    = project.basedir
def target  = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def aaptDir = new File(target, 'aapt')
def genDir  = new File(target, 'generated-sources/r')
def aapt2   = props.getProperty('android.aapt2', 'aapt2')
def fwRes   = new File(props.getProperty('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk'))
def manifest = new File(base, props.getProperty('android.manifest', 'src/main/AndroidManifest.xml'))
def appRes  = new File(base, props.getProperty('android.resDir', 'src/main/res'))
def appAssets = new File(base, props.getProperty('android.assetsDir', 'src/main/assets'))
[aarRoot, aaptDir, genDir].each { it.mkdirs() }

def run = { List cmd ->
    def p = cmd.collect { it.toString() }.execute()
    def out = new StringBuffer(), err = new StringBuffer()
    p.waitForProcessOutput(out, err)
    if (p.exitValue() != 0) throw new RuntimeException("FAILED (${p.exitValue()}): ${cmd.join(' ')}\n$out$err")
    return out.toString()
}
def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.withOutputStream { o -> o << zf.getInputStream(e) } }
        }
    }
}
def pkgOf = { File m -> (m.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null } }

// ---- 1. AARs -> classes.jar on the class path -------------------------------------------
def handler = new JarHandler()
def libs = []          // [name, dir, pkg] in Maven's resolution order
def extra = []
project.artifacts.findAll { it.type == 'aar' }.each { Artifact a ->
    def name = "${a.groupId}_${a.artifactId}_${a.baseVersion}"
    def dir = new File(aarRoot, name)
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir(); unzip(a.file, dir)
        def cj = new File(dir, 'classes.jar')
        if (!cj.exists()) { new java.util.zip.ZipOutputStream(new FileOutputStream(cj)).close() }
        new File(dir, '.done').text = a.file.path
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '__' + j.name.replace('.jar', ''), a.baseVersion, a.scope, 'jar', null, handler)
        x.file = j; x.resolved = true; extra << x
    }
    libs << [name: name, dir: dir, pkg: pkgOf(new File(dir, 'AndroidManifest.xml'))]
}
if (extra) { def s = new LinkedHashSet(project.artifacts); s.addAll(extra); project.resolvedArtifacts = s }
log.info("android: ${libs.size()} AARs on the class path (+${extra.size()} embedded jars)")

// ---- 2. framework supplement: public API 30+ resources missing from framework-res.apk ----
def stub = new File(aaptDir, 'android-stub.apk')
if (!stub.exists()) {
    def allJar = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }?.file
    if (allJar == null) throw new RuntimeException('org.robolectric:android-all must be a (provided) dependency')
    def have = [] as Set
    run([aapt2, 'dump', 'resources', fwRes]).eachLine { l ->
        def m = l =~ /^\s+resource 0x[0-9a-f]+ (\w+)\/(\S+) PUBLIC/
        if (m.find()) have << "${m.group(1)}/${m.group(2).replace('.', '_')}".toString()
    }
    def cl = new URLClassLoader([allJar.toURI().toURL()] as URL[], (ClassLoader) null)
    def xml = new StringBuilder('<resources>\n'), ids = new StringBuilder()
    int n = 0
    ['attr', 'color', 'dimen', 'bool', 'integer', 'string', 'id', 'style', 'drawable', 'array'].each { t ->
        Class c; try { c = cl.loadClass('android.R$' + t) } catch (ClassNotFoundException e) { return }
        c.declaredFields.findAll { it.type == int.class && java.lang.reflect.Modifier.isStatic(it.modifiers) }.each { f ->
            int id = f.getInt(null)
            if ("$t/${f.name}".toString() in have) return
            if (t == 'attr' && ((id >> 16) & 0xff) != 0x01) return       // staged attrs live in another type id
            def nm = t == 'style' ? f.name.replace('_', '.') : f.name
            switch (t) {
                case 'attr': xml << "<attr name=\"$nm\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n"; break
                case 'color': case 'drawable': xml << "<$t name=\"$nm\">#ff000000</$t>\n"; break
                case 'dimen': xml << "<dimen name=\"$nm\">0dp</dimen>\n"; break
                case 'bool': xml << "<bool name=\"$nm\">false</bool>\n"; break
                case 'integer': xml << "<integer name=\"$nm\">0</integer>\n"; break
                case 'string': xml << "<string name=\"$nm\"></string>\n"; break
                case 'id': xml << "<item type=\"id\" name=\"$nm\"/>\n"; break
                case 'style': xml << "<style name=\"$nm\" parent=\"\"/>\n"; break
                case 'array': xml << "<array name=\"$nm\"/>\n"; break
            }
            xml << "<public type=\"$t\" name=\"$nm\" id=\"0x${Integer.toHexString(id)}\"/>\n"
            ids << "android:$t/$nm = 0x${Integer.toHexString(id)}\n"; n++
        }
    }
    xml << '</resources>\n'
    def sd = new File(aaptDir, 'stub'); sd.deleteDir(); new File(sd, 'res/values').mkdirs()
    new File(sd, 'res/values/public.xml').setText(xml.toString(), 'UTF-8')
    new File(sd, 'ids.txt').text = ids.toString()
    new File(sd, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>'
    run([aapt2, 'compile', '--dir', new File(sd, 'res'), '-o', new File(sd, 'res.zip')])
    run([aapt2, 'link', '-x', '-o', stub, '--manifest', new File(sd, 'AndroidManifest.xml'),
         '--stable-ids', new File(sd, 'ids.txt'), new File(sd, 'res.zip')])
    log.info("android: framework supplement with $n public API 30+ resources -> $stub")
}

// ---- 3. merge the AARs' <application> entries into the app manifest ------------------------
// (meta-data, services, providers, receivers, activities, as AGP's manifest merger would; Play
// services and Firebase find their registrars and version there).  -Dandroid.mergeManifests=false
// turns it off.
def merged = new File(aaptDir, 'AndroidManifest.xml')
def appPkg = pkgOf(manifest)
if (props.getProperty('android.mergeManifests', System.getProperty('android.mergeManifests', 'true')) == 'true') {
    def A = 'http://schemas.android.com/apk/res/android', T = 'http://schemas.android.com/tools'
    def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
    def doc = dbf.newDocumentBuilder().parse(manifest)
    def kids = { org.w3c.dom.Node n -> (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE } }
    def key = { e -> e.tagName + '|' + e.getAttributeNS(A, 'name') }
    def root = doc.documentElement
    def app = kids(root).find { it.tagName == 'application' } ?: root.appendChild(doc.createElement('application'))
    def have = kids(app).collectEntries { [(key(it)): it] }
    def perms = kids(root).findAll { it.tagName == 'uses-permission' }.collect { key(it) } as Set
    libs.each { l ->
        def mf = new File(l.dir, 'AndroidManifest.xml'); if (!mf.exists()) return
        def ld = dbf.newDocumentBuilder().parse(mf); def lr = ld.documentElement
        kids(lr).findAll { it.tagName == 'uses-permission' && perms.add(key(it)) }.each { root.appendChild(doc.importNode(it, true)) }
        kids(lr).findAll { it.tagName == 'application' }.each { la ->
            kids(la).each { c ->
                if (c.getAttributeNS(T, 'node') == 'remove') return
                if (c.tagName in ['activity', 'activity-alias', 'service', 'receiver', 'provider']) {
                    def n = c.getAttributeNS(A, 'name')
                    if (n.startsWith('.')) c.setAttributeNS(A, 'android:name', l.pkg + n)
                    else if (!n.contains('.')) c.setAttributeNS(A, 'android:name', l.pkg + '.' + n)
                }
                def k = key(c)
                if (have[k] == null) { have[k] = app.appendChild(doc.importNode(c, true)); return }
                def known = kids(have[k]).collect { key(it) } as Set       // same component: merge its meta-data etc.
                kids(c).findAll { known.add(key(it)) }.each { have[k].appendChild(doc.importNode(it, true)) }
            }
        }
    }
    def clean; clean = { org.w3c.dom.Element e ->
        def attrs = e.attributes
        (0..<attrs.length).collect { attrs.item(it) }.each { a ->
            if (a.namespaceURI == T || (a.nodeName == 'xmlns:tools')) e.removeAttributeNode(a)
            else if (a.value.contains('${applicationId}')) a.value = a.value.replace('${applicationId}', appPkg)
        }
        kids(e).each { clean(it) }
    }
    clean(root)
    def tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer()
    tf.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, 'yes')
    tf.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(merged))
} else {
    merged.bytes = manifest.bytes
}

// ---- 4. compile and link resources ---------------------------------------------------------------
def expandMacros = { File res, File out ->
    out.deleteDir()
    res.eachFileRecurse { f -> if (f.file) { def d = new File(out, res.toPath().relativize(f.toPath()).toString()); d.parentFile.mkdirs(); d.bytes = f.bytes } }
    def macros = [:]; def pat = ~/(?s)\s*<macro name="([^"]+)">(.*?)<\/macro>/
    out.eachFileRecurse { f ->
        if (f.name.endsWith('.xml')) { def t = f.getText('UTF-8'); if (t.contains('<macro')) {
            t.findAll(pat) { all, k, v -> macros[k] = v.trim() }; f.setText(t.replaceAll(pat, ''), 'UTF-8') } }
    }
    def resolve; resolve = { String s -> s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, k -> resolve(macros[k]) } }
    out.eachFileRecurse { f -> if (f.name.endsWith('.xml')) { def t = f.getText('UTF-8'); if (t.contains('@macro/')) f.setText(resolve(t), 'UTF-8') } }
    return out
}
def flats = []
// dependencies first (reverse of Maven's breadth-first order), so that dependents and the app override them
libs.reverse().each { l ->
    def res = new File(l.dir, 'res')
    if (!res.directory || !res.list()) return
    def flat = new File(l.dir, 'res.flat.zip')
    if (!flat.exists()) {
        boolean hasMacro = false
        res.eachFileRecurse { f -> if (!hasMacro && f.name.endsWith('.xml') && f.getText('UTF-8').contains('<macro')) hasMacro = true }
        def src = hasMacro ? expandMacros(res, new File(l.dir, 'res-expanded')) : res
        run([aapt2, 'compile', '--dir', src, '-o', flat])
    }
    flats << flat
}
def appFlat = new File(aaptDir, 'app.flat.zip'); appFlat.delete()
if (appRes.directory && appRes.list()) { run([aapt2, 'compile', '--dir', appRes, '-o', appFlat]); flats << appFlat }

def apk = new File(aaptDir, 'resources.ap_'), rtxt = new File(aaptDir, 'R.txt')
def link = [aapt2, 'link', '-o', apk, '-I', fwRes, '-I', stub, '--manifest', merged,
            '--auto-add-overlay', '--no-version-vectors', '--output-text-symbols', rtxt]
if (appAssets.directory) link += ['-A', appAssets]
flats.each { link += ['-R', it] }
run(link)

// R.java: the app package gets every symbol; each AAR package gets the symbols of its own R.txt
def sym = [:]            // "type/name" -> [javaType, value]
rtxt.eachLine { l -> def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/; if (m.find()) sym["${m.group(2)}/${m.group(3)}".toString()] = [m.group(1), m.group(4)] }
def writeR = { String pkg, Collection<String> keys ->
    def byType = new TreeMap<String, List<String>>()
    keys.each { k -> if (sym.containsKey(k)) byType.computeIfAbsent(k.split('/')[0]) { [] } << k }
    def sb = new StringBuilder("package $pkg;\n\n@SuppressWarnings(\"all\")\npublic final class R {\n  private R() {}\n")
    byType.each { t, ks ->
        sb << "  public static final class $t {\n    private $t() {}\n"
        ks.each { k -> def (jt, v) = sym[k]; v = jt == 'int[]' ? v.replace('{', '{ ').replace('}', ' }') : v
            sb << "    public static final $jt ${k.split('/')[1]} = $v;\n" }
        sb << "  }\n"
    }
    sb << "}\n"
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.setText(sb.toString(), 'UTF-8')
}
genDir.deleteDir(); genDir.mkdirs()
writeR(appPkg, sym.keySet())
def done = [appPkg] as Set
libs.each { l ->
    def r = new File(l.dir, 'R.txt')
    if (l.pkg == null || !r.exists() || r.length() == 0 || !done.add(l.pkg)) return
    def keys = []; r.eachLine { ln -> def p = ln.split(' '); if (p.length >= 3) keys << "${p[1]}/${p[2]}".toString() }
    writeR(l.pkg, keys)
}
project.addCompileSourceRoot(genDir.path)
log.info("android: ${apk.name} linked, R classes for ${done.size()} packages")

// ---- 5. Robolectric: where the manifest and the binary resources are ---------------------
def cfg = new File(target, 'generated-test-resources/android/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def pr = new Properties()
pr.setProperty('android_merged_manifest', merged.absolutePath)
pr.setProperty('android_resource_apk', apk.absolutePath)
pr.setProperty('android_custom_package', appPkg)
cfg.withWriter { pr.store(it, 'generated by tools/android-res.groovy') }
def tr = new org.apache.maven.model.Resource(); tr.directory = new File(target, 'generated-test-resources/android').path
project.addTestResource(tr)

// ---- 6. sources that do not compile yet -----------------------------------------------------------
// The files and folders (ending in /) named in the property app.notYet (paths under src/main/java)
// are left out of both
// compilers: the rest is copied to target/src-compiling, which takes src/main/java's place.
// -Dapp.notYet= compiles them all.
def notYet = (System.getProperty('app.notYet') != null ? System.getProperty('app.notYet') : props.getProperty('app.notYet', '')).split(/\s+/).findAll { it } as Set
if (notYet) {
    def src = new File(base, 'src/main/java'), out = new File(target, 'src-compiling')
    out.deleteDir()
    src.eachFileRecurse { f ->
        def rel = src.toPath().relativize(f.toPath()).toString()
        if (f.file && !(rel in notYet) && !notYet.any { it.endsWith('/') && rel.startsWith(it) } && !rel.startsWith('app/')) { def d = new File(out, rel); d.parentFile.mkdirs(); d.bytes = f.bytes }
    }
    project.compileSourceRoots.remove(src.path)
    project.addCompileSourceRoot(out.path)
}
