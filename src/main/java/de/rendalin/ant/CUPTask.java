/*
 * Runs the CUP parser generator on a grammar file from Ant, but only when the grammar is newer
 * than the generated parser source. Ant fills the fields from build-file attributes and nested
 * option elements before calling execute. execute builds CUP's arguments from the options, then
 * package, parser name and input path. While CUP runs, standard output and error go to Ant's
 * warning log.
 */
package de.rendalin.ant;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import java_cup.Main;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.LogOutputStream;

public class CUPTask extends Task {
	private File		 inputFile		 = null;
	private String	   myPackage= null;
	private String	   parser	  = null;

	public class Option {
		protected String value  = null;
		protected String name	= null;

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Options keep their build-file order, and each one adds its name and, if set, its value to
	 * CUP's arguments.
	 */
	private Vector options = new Vector();

	public CUPTask() {
		super();
	}

	public void setInputfile(String fileName) {
		inputFile = new File(fileName);
	}

	public void setPackage(String packageName) {
		myPackage = packageName;
	}

	public void setParser(String parserName) {
		parser = parserName;
	}

	public Option createOption() {
		Option option = new Option();
		options.add(option);
		return option;
	}

	public void execute() throws BuildException {
		// The output file sits beside the grammar and is named after the parser, so src/g.cup with
		// parser "Parser" gives src/Parser.java.
		File outputFile = new File(inputFile.getParent(), parser + ".java");

		// A missing output file reports lastModified 0, so it gets generated.
		if(inputFile.lastModified() > outputFile.lastModified()) {
			// Log informational message
			log("generating parser for grammar " + inputFile.toString());

			// Save streams so they can be restored afterwards.
			PrintStream oldOut = System.out;
			PrintStream oldErr = System.err;

			try {
			// Replace system out and err with logging stream.
				PrintStream logstr = new PrintStream(new LogOutputStream(this, Project.MSG_WARN));

				System.setOut(logstr);
				System.setErr(logstr);

				// Construct options list for CUP
				Vector args = new Vector();
				int i =0;
				for (i = 0; i < options.size(); i++) {
					args.add(((Option)options.elementAt(i)).getName());
					if (((Option)options.elementAt(i)).getValue() != null) 
						args.add(((Option)options.elementAt(i)).getValue()); 
				}
				args.add("-package");
				args.add(myPackage);
				
				args.add("-parser");
				args.add(parser);
				args.add(inputFile.getPath());
				String[] argArray = new String[args.size()];
				for (i = 0; i < args.size(); i++)
					argArray[i] = (String)args.elementAt(i);
				// Run the parser generator.
				Main.main(argArray);
			} catch (Throwable e) {
				// Any failure, including errors thrown inside CUP, becomes a BuildException that
				// keeps the original cause.
				throw new BuildException("CUP failed: " + e.getMessage(), e);
			} finally {
				// Restore streams.
				System.setOut(oldOut);
				// Restoring in finally keeps later tasks from writing into this task's log stream
				// after a failure.
				System.setErr(oldErr);
			}
		} else {
			log(outputFile.toString() + " is up to date");
		}

	}
}
