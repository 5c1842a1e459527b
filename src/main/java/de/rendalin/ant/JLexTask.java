package de.rendalin.ant;

import JLex.Main;

import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.LogOutputStream;

public class JLexTask extends Task {
	private String inputFile = null;

	public JLexTask() {
		super();
	}

	public void setInputfile(String fileName) {
		inputFile = fileName;
	}

	public void execute() throws BuildException {
		// Save streams so they can be restored afterwards.
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;

		// Replace system out and err with logging stream.
		PrintStream logstr = new PrintStream(new LogOutputStream(this, Project.MSG_WARN));

		System.setOut(logstr);
		System.setErr(logstr);

		// Log informational message
		log("generating lexer for grammar " + inputFile);

		// JLex receives the grammar path as its only argument.
		String[] args = new String[1];
		try {
			args[0] = inputFile;
			Main.main(args);
		} catch (Throwable e) {
			// Any Throwable from JLex, including errors, is reported as a build failure.
			throw new BuildException("JLex failed",  e);
		} finally {
			// Restore streams.
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}
}
