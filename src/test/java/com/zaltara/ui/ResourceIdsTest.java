/*
 * Checks that every id in R matches the id the packaged resources resolve to, and that every
 * R.type.name used in the main sources is among them. Scanning the sources builds the used set,
 * R's nested classes build the shipped set, and used minus shipped must be empty.
 */
package com.zaltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The built app's resources carry the ids of R.java, and every R.type.name the code uses is shipped. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void shippedResourcesHaveTheIdsOfRJava() throws Exception {
		Set<String> used = new TreeSet<String>();
		// The lookbehind skips qualified references such as android.R.id.x and names that only end
		// in R; group 1 is the type, group 2 the name.
		Matcher m = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)").matcher("");
		List<Path> sources = new ArrayList<Path>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Path.endsWith compares whole name elements, so only files named exactly R.java are
			// left out.
			files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).forEach(sources::add);
		}
		// String literals are removed before matching, so text like "R.id.x" inside quotes is not
		// counted as a use; ISO-8859-1 turns every byte into one char.
		for (Path source : sources)
			for (m.reset(new String(Files.readAllBytes(source), StandardCharsets.ISO_8859_1).replaceAll("\"(\\\\.|[^\"\\\\\n])*\"", "")); m.find();)
				used.add(m.group(1) + "/" + m.group(2));

		Resources res = RuntimeEnvironment.getApplication().getResources();
		Set<String> shipped = new TreeSet<String>();
		for (Class<?> type : R.class.getClasses()) {
			// Styleable fields include int arrays, which getInt cannot read.
			if (type == R.styleable.class)
				continue;
			for (Field field : type.getFields()) {
				String name = type.getSimpleName() + "/" + field.getName();
				// getIdentifier returns 0 for names the resources lack; those are neither checked
				// nor shipped.
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.zaltara.ui");
				if (id != 0) {
					assertEquals(name, field.getInt(null), id);
					shipped.add(name);
				}
			}
		}
		// Guards against a scan that finds nothing, for example when the source path does not
		// resolve, which would make the final check pass trivially.
		assertTrue(used.size() > 100);
		Set<String> missing = new TreeSet<String>(used);
		missing.removeAll(shipped);
		assertEquals("used but not shipped", Set.of(), missing);
	}
}
