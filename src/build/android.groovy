// Puts the AndroidX AARs on Maven's class paths and makes R with Debian's aapt.
// Maven puts no AAR on a class path, so this script (run by gmavenplus at initialize):
// 1. collects the graph of the roots in the pom properties android.roots and android.test.roots,
//    taking the highest requested version of each module, as Gradle does;
// 2. unpacks each AAR and adds its classes.jar and libs/*.jar to the project's artifacts;
// 3. runs aapt over the app's and the AARs' resources into target/generated-sources/aapt and
//    target/resources.ap_;
// 4. writes com/android/tools/test_config.properties, where Robolectric finds the app.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def work = new File(target, 'android')
work.mkdirs()

def coords = { String name -> (project.properties[name] ?: '').trim().split(/\s+/).findAll { it } }
def clean = { String v ->
    if (!v) return null
    def m = v =~ /^[\[(]\s*([^,\])]*)/
    (m ? m[0][1] : v).trim() ?: null
}

// Module -> highest version requested by the graph of the given roots.
def collect = { List<String> roots ->
    Map<String, String> chosen = [:]
    Map<String, String> managed = [:]
    def queue = new LinkedList<String>()
    def higher = { String a, String b -> a == null || new ComparableVersion(b) > new ComparableVersion(a) }
    def request
    request = { String ga, String v ->
        v = clean(v)
        if (!v || ga.startsWith('org.jetbrains.kotlin:')) return
        if (!chosen.containsKey(ga) && managed[ga] && higher(v, managed[ga])) v = managed[ga]
        if (higher(chosen[ga], v)) { chosen[ga] = v; queue << ga }
    }
    roots.each { def p = it.split(':'); request("${p[0]}:${p[1]}".toString(), p[2]) }
    while (queue) {
        def ga = queue.poll()
        def (g, a) = ga.split(':')
        def desc = system.readArtifactDescriptor(repoSession,
                new ArtifactDescriptorRequest(new org.eclipse.aether.artifact.DefaultArtifact(g, a, 'pom', chosen[ga]), repos, null))
        desc.dependencies.each { d ->
            if (d.optional || d.scope in ['test', 'provided', 'system']) return
            request("${d.artifact.groupId}:${d.artifact.artifactId}".toString(), d.artifact.version)
        }
        desc.managedDependencies.each { d ->
            def dga = "${d.artifact.groupId}:${d.artifact.artifactId}".toString()
            def v = clean(d.artifact.version)
            if (!v) return
            if (chosen.containsKey(dga)) request(dga, v)
            else if (higher(managed[dga], v)) managed[dga] = v
        }
    }
    chosen
}

def mainModules = collect(coords('android.roots'))
def allModules = collect(coords('android.roots') + coords('android.test.roots'))

def unzip = { File zip, File dest ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}
def resolve = { String g, String a, String v, String ext ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(
                new org.eclipse.aether.artifact.DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception ignored) { null }
}
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def added = [] as Set
// Maven's own dependencies (Robolectric's among them) win over the same module in the graph.
// An AAR that Maven resolved itself is left out: it is unpacked here like the others.
def jars = (project.artifacts ?: []).findAll { it.type != 'aar' }
def existing = jars.collect { "${it.groupId}:${it.artifactId}".toString() } as Set
def addJar = { String g, String a, String v, String classifier, String scope, File file ->
    if (classifier == null && "$g:$a".toString() in existing) return
    def art = new DefaultArtifact(g, a, v, scope, 'jar', classifier, handler)
    art.file = file
    added << art
}

def resDirs = []
def packages = [] as Set
allModules.toSorted().each { ga, v ->
    def (g, a) = ga.split(':')
    def scope = mainModules.containsKey(ga) ? 'compile' : 'test'
    def aar = resolve(g, a, v, 'aar')
    if (aar == null) {
        def jar = resolve(g, a, v, 'jar')
        if (jar != null) addJar(g, a, v, null, scope, jar)
        return
    }
    def dir = new File(work, "aar/$g-$a-$v")
    if (!dir.exists()) unzip(aar, dir)
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) addJar(g, a, v, null, scope, classes)
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each {
        addJar(g, a, v, it.name - '.jar', scope, it)
    }
    def res = new File(dir, 'res')
    if (new File(dir, 'R.txt').exists()) {
        packages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
    if (res.isDirectory() && res.list().length > 0) {
        // aapt 1 reads neither <id name="x"/> nor android:lStar (newer than framework-res).
        def copy = new File(work, "res/$g-$a-$v")
        if (!copy.exists()) {
            res.eachFileRecurse { src ->
                if (src.isDirectory()) return
                def f = new File(copy, src.path.substring(res.path.length()))
                f.parentFile.mkdirs()
                f.bytes = src.bytes
                if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                    f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                }
            }
        }
        resDirs << copy
    }
}
project.setResolvedArtifacts((jars + added) as Set)

// R for the app and for every library package.
def gen = new File(target, 'generated-sources/aapt')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', apk.path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
packages.remove('com.example')
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def out = new StringBuilder()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$out")
gen.eachFileRecurse { f ->
    if (f.name == 'R.java') {
        def m = f.text =~ /public static final int ColorStateListItem_lStar\s*=\s*(\d+);/
        if (m) f.text = f.text.replace(m[0][0], m[0][0] + "\n        public static final int ColorStateListItem_android_lStar=${m[0][1]};")
    }
}
project.addCompileSourceRoot(gen.path)

// Where Robolectric finds the manifest and resources.
def assets = new File(work, 'assets')
assets.mkdirs()
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = [
        "android_merged_manifest=${manifest.path}",
        "android_merged_resources=${new File(project.basedir, 'src/main/res').path}",
        "android_merged_assets=${assets.path}",
        "android_resource_apk=${apk.path}",
        'android_custom_package=com.example'
].join('\n') + '\n'

