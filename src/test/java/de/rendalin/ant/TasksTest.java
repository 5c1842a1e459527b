/*
 * JUnit tests that drive the jlex and cup Ant tasks against copies of the example lexer and parser
 * specs in a temporary folder. Each test starts from a project configured from the example build
 * file, with an INFO-level logger writing into an in-memory buffer. Tests then check the generated
 * sources, the logged messages, and that System.out and System.err are the same objects after a
 * task runs.
 */
package de.rendalin.ant;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import org.apache.tools.ant.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class TasksTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private Project project = new Project();
	/**
	 * Collects everything the DefaultLogger prints, so tests can search the build output as text.
	 */
	private ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before public void setUp() throws IOException {
		// The specs are copied, so generated files land in the per-test folder and the example
		// directory is left unchanged.
		for (String name : new String[] {"calc.lex", "calc.cup"})
			Files.copy(Paths.get("example", name), tmp.getRoot().toPath().resolve(name));
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(new PrintStream(log));
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		project.init();
		project.setBasedir(tmp.getRoot().getPath());
		// The tasks named jlex and cup and the generate target are looked up through this build
		// file, so later calls depend on it.
		ProjectHelper.configureProject(project, new File("example/build.xml"));
	}

	private File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	@Test public void jlexWritesLexerBesideSpecAndRestoresStreams() throws IOException {
		// Saves the original streams so the asserts below can check that the task put them back.
		PrintStream out = System.out, err = System.err;
		JLexTask task = (JLexTask) project.createTask("jlex");
		task.setInputfile(file("calc.lex").getPath());
		task.execute();
		assertTrue(read("calc.lex.java").contains("class Lexer implements java_cup.runtime.Scanner"));
		assertSame(out, System.out);
		assertSame(err, System.err);
	}

	@Test public void cupWritesParserOnceThenIsUpToDate() throws IOException {
		project.executeTarget("generate");
		assertTrue(read("Parser.java").contains("package calc;"));
		assertTrue(read("Sym.java").contains("class Sym"));
		long written = file("Parser.java").lastModified();
		project.executeTarget("generate");
		// An equal timestamp after the second run shows that Parser.java was not written again.
		assertEquals(written, file("Parser.java").lastModified());
		assertTrue(log.toString().contains("[cup] " + file("Parser.java") + " is up to date"));
	}

	@Test public void jlexOnMissingSpecFails() {
		JLexTask task = (JLexTask) project.createTask("jlex");
		task.setInputfile(file("missing.lex").getPath());
		// A nonexistent spec must surface as a BuildException with exactly this message.
		assertEquals("JLex failed", assertThrows(BuildException.class, task::execute).getMessage());
	}

	@Test public void cupWithoutPackageFailsAndRestoresStreams() {
		PrintStream out = System.out, err = System.err;
		CUPTask task = (CUPTask) project.createTask("cup");
		task.setInputfile(file("calc.cup").getPath());
		task.setParser("Parser");
		// Only the message prefix is checked, because any further detail varies.
		assertTrue(assertThrows(BuildException.class, task::execute).getMessage().startsWith("CUP failed"));
		assertSame(out, System.out);
		assertSame(err, System.err);
	}
}
