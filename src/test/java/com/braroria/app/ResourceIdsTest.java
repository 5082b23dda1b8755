/*
 * Compares every int id in aapt's R.txt, found in the directory named by aapt.dir in
 * build.properties, with the field of the same name in the app's R class, then reports all
 * mismatches together.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** R.java stays the R class: every resource aapt numbered must carry R.java's id (res/values/public.xml). */
public class ResourceIdsTest {

    @Test
    public void aaptNumbersEveryResourceAsRJavaDoes() throws Exception {
        Properties build = new Properties();
        build.load(getClass().getResourceAsStream("/build.properties"));
        File symbols = new File(build.getProperty("aapt.dir"), "R.txt");
        List<String> wrong = new ArrayList<String>();
        int checked = 0;
        for (String line : Files.readAllLines(symbols.toPath())) {
            String[] f = line.split(" ", 4);
            // Only plain "int" lines are compared; styleable indexes are skipped.
            if (!f[0].equals("int") || f[1].equals("styleable")) {
                continue;
            }
            int expected;
            try {
                expected = Class.forName("com.braroria.app.R$" + f[1]).getField(f[2]).getInt(null);
            } catch (NoSuchFieldException notInRJava) {
                continue;
            }
            checked++;
            // decode reads R.txt's hex values such as 0x7f010001.
            if (expected != Integer.decode(f[3])) {
                wrong.add(f[1] + "/" + f[2]);
            }
        }
        // Fails if nothing was compared, so an empty symbol list cannot pass.
        assertTrue(checked > 0);
        assertEquals("resources numbered unlike R.java", new ArrayList<String>(), wrong);
    }
}
