// The Android part of the Maven build: AARs on the class path, aapt's R.java and resources APK,
// the JNI library datak, and the config that tells Robolectric where the app's resources are.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def run = { List cmd ->
    def p = cmd.collect { it.toString() }.execute(null, base)
    def out = new StringBuffer()
    p.consumeProcessOutput(out, out)
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd[0]} failed:\n$out")
}

// AARs: unpack each and put its classes.jar where Maven looks for the artifact
def aarHandler = new DefaultArtifactHandler('aar')
aarHandler.addedToClasspath = true
def resDirs = [], packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}.${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { it << zip.getInputStream(e) }
            }
        }
    }
    def res = new File(dir, 'res')
    if (res.list()) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = aarHandler
}

// aapt: R for the app and every library package, final ids, and the APK Robolectric loads
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', project.properties['framework.res'],
            '-J', gen, '-F', apk, '--extra-packages', packages.unique().join(':'), '-A', new File(base, 'src/main/assets'),
            '-S', new File(base, 'src/main/res')]
resDirs.each { aapt += ['-S', it] }
run(aapt)
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs/java').path)

// JNI library datak for this machine
def nativeDir = new File(target, 'native')
nativeDir.mkdirs()
def jdk = System.getProperty('java.home')
run(['gcc', '-shared', '-fPIC', '-O2', "-I$jdk/include", "-I$jdk/include/linux",
     '-o', new File(nativeDir, 'libdatak.so'), new File(base, 'src/main/cpp/datak.c')])

// Robolectric's binary resources
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest}\nandroid_resource_apk=${apk}\n" +
        "android_custom_package=garvidor.companyapp.training\n"
