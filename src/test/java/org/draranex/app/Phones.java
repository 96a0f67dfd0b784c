package org.draranex.app;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Two people are two phones: the other phone is the app in a JVM of its own, started from this
 * test's JVM with the same classpath and settings (trust store, hosts file, relay address), in the
 * same network namespace, so both reach the relay stand-in that this test starts. It runs one test
 * method of a phone class (named without the Test suffix, so the suite does not run it alone)
 * through JUnit. The phones hand each other only what people do, the text a camera reads from the
 * other's QR and a link, as files in a folder they share.
 */
final class Phones {
    private Phones() {
    }

    /** The folder the phones share: the one this JVM was started with, else a new one. */
    static File folder() throws IOException {
        String given = System.getProperty("draranex.phones");
        if (given != null) {
            return new File(given);
        }
        return Files.createTempDirectory(new File("target").toPath(), "phones").toFile();
    }

    /** Starts the other phone: [phone]'s test [method] in a second JVM that shares [folder]. */
    static Process start(File folder, Class<?> phone, String method) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (!argument.startsWith("-Ddraranex.phones=")) {
                command.add(argument);
            }
        }
        command.add("-Ddraranex.phones=" + folder.getAbsolutePath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Phones.class.getName());
        command.add(phone.getName());
        command.add(method);
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(folder, phone.getSimpleName() + ".log")).start();
    }

    /** Waits for the other phone to finish its part and checks that it passed. */
    static void finish(Process phone, File folder) throws Exception {
        if (!phone.waitFor(300, TimeUnit.SECONDS)) {
            phone.destroy();
        }
        assertEquals("the other phone's log: " + folder, 0, phone.exitValue());
    }

    /** Hands [text] to the other phone under [name]. */
    static void give(File folder, String name, String text) throws IOException {
        File part = new File(folder, name + ".part");
        Files.write(part.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), new File(folder, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    /** What the other phone handed over under [name], once it has, waiting at most 240 s. */
    static String take(File folder, String name) throws Exception {
        File file = new File(folder, name);
        for (int i = 0; i < 600 && !file.exists(); i++) {
            AppTestSupport.idle();
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The other phone's JVM: runs the one phone test it is given and exits 0 when it passed. */
    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(Request.method(Class.forName(args[0]), args[1]));
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
