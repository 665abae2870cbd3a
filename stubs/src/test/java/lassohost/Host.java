package lassohost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Runs stubs/lasso PART on requests in a new scratch folder, as a user does; gives what it prints. */
final class Host
{
	final Path scratch;

	Host() throws Exception
	{
		scratch = Files.createTempDirectory("lasso");
	}

	String run(String part, String... requests) throws Exception
	{
		Path file = scratch.resolve("requests.txt");
		Files.write(file, String.join("\n", requests).getBytes());
		Process p = new ProcessBuilder("bash", new File("lasso").getAbsolutePath(), part, file.toString(),
				scratch.toString()).redirectError(scratch.resolve("stderr.txt").toFile()).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		return out;
	}

	Path site()
	{
		return scratch.resolve("sites/default");
	}
}
