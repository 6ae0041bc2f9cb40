package com.belmevia.stub.outside;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an inventory file of the outside services' stand-ins: tab-separated rows beside this
 * source (stubs/com/belmevia/stub/outside, or the folder of the setting friendcaller.stubs.outside),
 * the first row naming the columns.
 */
final class Inventory {

	/** The rows after the header, each cut into its columns. */
	static List<String[]> read(String name) throws IOException {
		File dir = new File(System.getProperty("friendcaller.stubs.outside", "stubs/com/belmevia/stub/outside"));
		List<String> lines = Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
		List<String[]> ret = new ArrayList<String[]>();
		for (String line : lines.subList(1, lines.size())) {
			if (!line.trim().isEmpty())
				ret.add(line.split("\t", -1));
		}
		return ret;
	}
}
