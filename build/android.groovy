// Run by gmavenplus in generate-sources (dependencies already resolved, scope test).
// 1. every dependency of type aar: unpack it, then point the Maven artifact at its classes.jar
//    and mark it "added to class path" -> javac, kotlinc, surefire and exec:java all see it.
// 2. aapt: app res + the res/ of every compile/runtime aar -> target/app.ap_ and R.java
//    for com.example.app and every aar package (--extra-packages).
// 3. stubs/java (stand-ins for outside code) as a source root; gcc: stubs/c/*.c -> target/native/liba7105.so
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def run(List<String> cmd) {
    log.info('$ ' + cmd.join(' '))
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    p.inputStream.eachLine { log.info(it) }
    if (p.waitFor() != 0) throw new IllegalStateException("failed (${p.exitValue()}): ${cmd[0]}")
}

def base = project.basedir
def target = new File(project.build.directory)

// ---- 1. AARs ----------------------------------------------------------------------------
def resDirs = []
def packages = new LinkedHashSet<String>()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}_${a.artifactId}_${a.version}")
    def jar = new File(dir, 'classes.jar')
    if (!jar.file) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << zip.getInputStream(e) }
                // aapt (v1) does not know aapt2's <id name="x"/> shorthand
                if (e.name ==~ /res\/values[^\/]*\/[^\/]+\.xml/)
                    out.text = out.text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
            }
        }
    }
    a.file = jar
    a.artifactHandler.addedToClasspath = true
    if (a.scope in ['compile', 'runtime']) {
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
        def res = new File(dir, 'res')
        if (res.directory && res.list().length > 0) resDirs << res
    }
}

// ---- 2. aapt ----------------------------------------------------------------------------
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/assets').directory) cmd += ['-A', "$base/src/main/assets"]
// packages whose R class is committed under src/main/java keep that one
packages.removeAll { new File(base, "src/main/java/${it.replace('.', '/')}/R.java").file }
cmd += ['--custom-package', 'com.valmelor.global.gamesdk', '--extra-packages', packages.join(':'), '-J', gen.path, '-F', "$target/app.ap_"]
run(cmd*.toString())
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)

// ---- 3. JNI -----------------------------------------------------------------------------
def jh = System.getProperty('java.home')
new File(target, 'native').mkdirs()
def cSources = new File(base, 'stubs/c').listFiles().findAll { it.name.endsWith('.c') }*.path
run((['gcc', '-shared', '-fPIC', '-O2', "-I$jh/include", "-I$jh/include/linux",
      '-o', "$target/native/liba7105.so"] + cSources)*.toString())
