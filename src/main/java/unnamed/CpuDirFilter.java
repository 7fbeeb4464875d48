package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core folders of /sys/devices/system/cpu/ (cpu0, cpu1, ...), so the count of
 * accepted files is the number of cores.
 */
public class CpuDirFilter implements FileFilter {
	private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

	@Override
	public boolean accept(File pathname) {
		return CPU_DIR.matcher(pathname.getName()).matches();
	}
}
