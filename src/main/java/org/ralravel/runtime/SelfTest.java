package org.ralravel.runtime;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.ralravel.lib.MsgManager;
import org.ralravel.runtime.events.StartCaseEvent;
import org.ralravel.runtime.events.StartSuiteEvent;
import org.ralravel.runtime.events.StopCaseEvent;
import org.ralravel.runtime.events.StopSuiteEvent;
import org.ralravel.runtime.events.TestUnitEvent;
import org.ralravel.runtime.events.TestUnitProblem;
import org.ralravel.runtime.observer.TResult;
import org.ralravel.runtime.observer.XMLObserver;

/**
 *  The class <b> SelfTest </b> contains all informations
 *  regarding the current test run.
 *
 */
public class SelfTest extends STstub {

    private Options _theOptions;

    private Exception _lastException;

    private TResult _theResult;

    private Object _theOUT;

    /**
     * Flat run order holding suite and case markers and "TC_<case>.<unit>" entries.
     */
    private ArrayList<String> _testSequence;

    /**
     * Suite markers, case names and single units, before cases are expanded into units.
     */
    private ArrayList<String> _caseSequence;

    private Hashtable<String, Method> _setOfTests;

    /**
     * OUTC_ methods by name, used to build the object each unit runs against.
     */
    private Hashtable<String, Method> _setOfConstructors;

    private ArrayList<String> _casesSeq;

    private ArrayList<String> _suitesSeq;

    private int _currentTestNumber;

    /**
     * The user's answers, read by one reader for the whole run so that no buffered answer is lost.
     */
    private BufferedReader _userInput = new BufferedReader(new InputStreamReader(System.in));

    private static SelfTest _theSTObject = null;

    /**
     * The class constructor.
     * It is private since SelfTest is a singleton.
     *
     */
    private SelfTest(Class aClass) {
        super(aClass);
    }

    /**
     * SelfTest is a singleton.
     * The handle of the unique object is returned with getHandle().
     *
     * @param aClass
     *                The class to test
     *
     * @return
     *                The Self-test object
     */
    public static STstub getHandle(Class aClass) {

        // Only the first call builds and registers the object. Later calls return it whatever
        // class they pass.
        if (_theSTObject == null) {
            _theSTObject = new SelfTest(aClass);
            STstub.toRegister(aClass, _theSTObject);
        }
        return _theSTObject;
    }

    /**
     * Output of a message during test run.
     *
     * @param txt
     *                The message.
     */
    public void testWrite(String txt) {

        _theResult.manageMessage("TI", txt);
    }

    /**
     * Generic line drawing.
     */
    public void testLine() {

        // Sixty dashes plus a newline.
        StringBuilder sb = new StringBuilder(80);
        int i;
        for (i = 0; i < 60; i++) {
            sb.append("-");
        }
        sb.append("\n");
        _theResult.manageMessage("TI", sb.toString());
    }

    /**
     * Checking (+ output) for tested class methods.
     *
     * @param msg
     *                The message to print out for the test method.
     */
    public void testMsg(String msg) {
        testWrite("\t- " + msg + "\n");
    }

    /**
     * Method for printing tested class test-case title.
     *
     * @param title
     *                The message to print for the test-case.
     * @param role
     *                The test-case type: case, builder, destructor
     */
    public void testTitle(String title, String role) {
        String txt = "    Test unit #" + _currentTestNumber
                   + "\t" + title + "\n";

        testWrite(txt);
    }

    /**
     * Checking method for tested class methods.
     * There are 2 test-required ways for an user to pass a test-unit checking :
     * 1. no exception happening
     * 2. a call to 'testOk' method returning a true value
     *
     * @param message
     *                The question (message) to ask the user.
     * @return
     *                'true' if the user's response is yes; otherwise
     *                a ContractViolation is thrown.
     */
    public boolean testOk(String message) {

        System.out.print("\n\t" + message + " (y,n) ? ");

        String rep;

        try {
        rep = _userInput.readLine();
        } catch (IOException e) {
            rep = "n";
        }

        // The answer's first character, lower-cased, decides: 'y' or 'o' means yes. A read error,
        // an empty answer or the end of the input counts as "n".
        char firstChar = (rep == null || rep.isEmpty()) ? 'n' : rep.toLowerCase().charAt(0);

        System.out.print("\n");

        /*
         * Returns a boolean value
         */
        boolean ret = firstChar == 'o' || firstChar == 'y';

        // A "no" never returns false. It throws, so the unit fails the same way as a broken
        // contract.
        if (!ret) {
            throw new ContractViolation(
                    "ERROR: error raised by user for question: " + message);
        }

        return ret;
    }

    /**
     * Checking method for tested class methods.
     *
     * @param cond
     *                a boolean which will be checked out.
     * @param msg
     *                message explaining the checking.
     */
    public void testCheck(String msg, boolean cond) {

        if (!cond) {
            throw new ContractViolation("ERROR: check violation: " + msg);
        }
    }

    /**
     * Option management
     * Initialization of the testing-process :
     *    -  gets a handle on the Options object
     *    -  retrieves the object to be tested and the test options
     *
     * @param objectToTest
     *                The object to test.
     * @param argv
     *                The list of the options on command line.
     */
    public void testOptions(Object objectToTest, String[] argv) {

        /*
         * Get the object to test
         */
        _theOUT = objectToTest;

        /*
         * Get the options of the command line
         */
        _theOptions = Options.getHandle(argv);
        _theResult = TResult.getHandle();

        /*
         * Options management
         * 'val.mode' and 'ver.mode' cannot be both 'on'. Priority is given to
         * 'val.mode'.
         *
         * If 'val.mode' is 'on', silent mode is enabled and the XML report
         * is generated; otherwise no XML report is generated.
         *
         */
        if (_theOptions.isSet("val.mode")) {

            // val.mode wins over ver.mode and always produces the XML report in silent mode.
            // Without it the report is turned off, so XML output exists only in val.mode.
            _theOptions.getProperty("ver.mode").setValue("off");
            _theOptions.getProperty("silent.mode").setValue("on");
            _theOptions.getProperty("noXML.out").setValue("off");

        } else {

            _theOptions.getProperty("silent.mode").setValue("off");
            _theOptions.getProperty("noXML.out").setValue("on");
        }

        if (!_theOptions.isSet("noXML.out")) {

            /*
             * Create, initialize & register the XMLObserver
             */
            _theResult.addObserver(new XMLObserver());
        }

        if (_theOptions.isSet("stat.out")) {

            MethodsProfiler.getHandle(_theTestedClass).setStat(1);
        }

        if (_theOptions.isSet("silent.mode")) {

            MsgManager.getHandle().setVisLevel(MsgManager.TEST_RESULT);
        }


        // Checked after silent.mode so that debug.mode's DEBUG level overrides the silent
        // TEST_RESULT level when both are set.
        if (_theOptions.isSet("debug.mode")) {

            MsgManager.getHandle().setVisLevel(MsgManager.DEBUG);
        }

        /*
         * Now, create a test-sequence
         *     a. if no test suite has been specified
         *     b. otherwise
         */
        ArrayList<String> testSuites = _theOptions.getOtherArgs();

        // Free arguments name suites, cases or single units. With none, every suite found on the
        // class is run.
        if (testSuites.isEmpty()) {

            makeTestSequence();

        } else {

            makeTestSequenceWithArgs(testSuites);
        }
    }

    /**
     * test method.
     * It is the 'engine' which will run ALL the test.
     * Test outputs are possible on the user' terminal, in an XML
     * report file, or both.
     *
     *  @return
     *                'true' if no error occurred,
     *                'false' otherwise.
     */
    public boolean test() throws FileNotFoundException,
                                 ParserConfigurationException,
                                 TransformerException {
        /*
         *  Evaluated test sequence
         */
        _currentTestNumber = 0;
        int nbUnitsFailed  = 0;

        // list.out only prints the available tests and runs nothing.
        if (_theOptions.isSet("list.out")) {

            displayTestSequence();
            return true;
        }

        /*
         * unit-test local objects
         */
        String result    = null;
        boolean isOk     = true;
        boolean stopTest = false;

        Method testMethod = null;
        Object[] unitName = new Object[1];

        // "a.b.C" gives className "C" and packageName "a.b". A class without a package gives an
        // empty package name.
        String[] tsa           = _theTestedClass.getName().split("\\.");
        String className       = tsa[tsa.length - 1];
        String packageName     = "";

        for (int i = 0; i < tsa.length - 1; i++) {
            if (packageName != "") {
                packageName = packageName + ".";
            }
            packageName = packageName + tsa[i];
        }

        /*
         * Convention used for naming test methods:
         *    - all methods related to tests start with a pre-defined prefix
         *        -> test-case methods start with "TC_"
         *        -> test-suite methods start with "TS_"
         *        -> special constructor methods start with "OUTC_"
         *
         */
        String modeOfTest = "pass";

        String typeOfTest;

        if (_theOptions.isSet("val.mode")) {

            typeOfTest = "Valid";

        } else {

            typeOfTest = "Verif";
        }

        /*
         *  Now we run the tests & displays the results
         */
        for (String testItemName : _testSequence) {

            // Sequence entries are "ST_suite.start|stop.<name>", "ST_case.start|stop.<name>" or a
            // test unit "<TC_method>.<unit>". For a unit, tsa[0] names the method to call and
            // tsa[1] is passed to it as its only argument.
            tsa = testItemName.split("\\.", 0);

            if (tsa[0].equals("ST_suite")) {

                // Once stopTest is set, every suite marker, start or stop, emits a StopSuiteEvent,
                // so no new suite is opened.
                if (tsa[1].equals("start") && !stopTest) {

                    _theResult.newSTEvent(new StartSuiteEvent(tsa[2],
                                                              className,
                                                              packageName,
                                                              new Date()));

                } else {
                    _theResult.newSTEvent(new StopSuiteEvent());
                }
                continue;

            } else if (tsa[0].equals("ST_case")) {

                // Likewise, after a stop every case marker closes a case rather than opening one.
                if (tsa[1].equals("stop") || stopTest) {

                    _theResult.newSTEvent(new StopCaseEvent());

                } else {

                    _theResult.newSTEvent(new StartCaseEvent(tsa[2]));
                }
                continue;
            }

            // Units after a stop are skipped entirely and add nothing to either counter.
            if (stopTest) {
                continue;
            }

            /*
             * It's a test-unit
             */

            unitName[0] = tsa[1];

            /*
             * Try to capture a new object
             */
            testItemName = "OU" + tsa[0];

            if (!_setOfConstructors.containsKey(testItemName)) {

                testItemName = "OUTC_new_default";
            }

            if (!_setOfConstructors.containsKey(testItemName)) {

                _theResult.manageMessage("EM",
                                         "ERROR! No Constructor defined");
                System.exit(1);
            }

            double timeLaps = 0;

            String methodName = tsa[0];

            isOk = true;
            result = null;

            try {
                /*
                 * Executes the test-unit method
                 */
                _currentTestNumber++;

                testMethod = _setOfConstructors.get(testItemName);

                // The OUTC_ method is called on the tested object with no arguments, and its
                // return value is the object the unit runs against.
                Object objectUnderTest = testMethod.invoke(_theOUT);

                testMethod = _setOfTests.get(methodName);

                /*
                 * calls the corresponding method
                 */
                long top = System.currentTimeMillis();

                result = (String) testMethod.invoke(objectUnderTest, unitName);

                timeLaps = System.currentTimeMillis() - top;
                timeLaps = timeLaps == 0 ? 0 : timeLaps / 1000;

            } catch (Exception ex) {

                // Any exception from either invocation fails the unit, with the exception text as
                // the problem. This includes an exception thrown inside the test method, which
                // reflection delivers wrapped.
                _theResult.newSTEvent(new TestUnitEvent(
                                                   tsa[0] + "." + tsa[1],
                                                   timeLaps,
                                                   typeOfTest,
                                                   new TestUnitProblem(
                                                                   "toDo",
                                                                   "",
                                                                   ex.toString())));

                isOk = false;
            }

            methodName = tsa[0] + "." + tsa[1];

            /*
             * Analyse the results
             */
            if (result != null) {

                if (result.equals("Ok") || result.equals("")) {

                    /*
                     * No error occurred
                     */
                    _theResult.newSTEvent(new TestUnitEvent(methodName,
                                                            timeLaps,
                                                            typeOfTest,
                                                            null));
                    isOk = true;

                } else {

                    /*
                     * An error occurred
                     */
                    String errorType = "toDo";
                    String msgType = "";

                    if (result.equals("CVerror")) {

                        errorType = "failure";
                        msgType   = "Contract Violation Error";

                    } else if (result.equals("ICVerror")) {

                        errorType = "failure";
                        msgType   = "Inverted Contract Violation";

                        // After an inverted contract violation, modeOfTest stays "fail" for the
                        // rest of the run, so later failures no longer stop a ver.mode run.
                        modeOfTest = "fail";

                    } else if (result.equals("EXerror")) {
                        /*
                         * Exception error
                         */
                        errorType = "error";
                        msgType   = "Exception";
                    }

                    // The problem text comes from the exception saved by contractViolationError,
                    // invertedContractViolationError or exceptionError. One of them has to run
                    // before an error code is returned.
                    _theResult.newSTEvent(new TestUnitEvent(
                                               methodName,
                                               timeLaps,
                                               typeOfTest,
                                               new TestUnitProblem(errorType,
                                                          msgType,
                                                          get_lastException().toString())));

                    isOk = false;
                }

            }

            testWrite("\tTest unit ended\n");

            String fin;

            if (isOk) {

                fin = ".....Ok\n";

            } else {

                fin = ".....Failed\n";
                nbUnitsFailed++;
            }

            _theResult.manageMessage("TR",
                    "    Tunit '" + tsa[1] + "' exit state " + fin);

            testLine();

            /*
             * If an error occurred while testing & 'ver.mode'
             * was required, then no more test are run.
             */
            if (!isOk && modeOfTest.equals("pass")
                    && _theOptions.isSet("ver.mode")) {

                // Only a ver.mode run stops at the first failed unit. The remaining entries still
                // pass through the loop so that open suites and cases receive stop events.
                stopTest = true;
            }
        }

        /*
         * check for 'no method tested'
         */
        if (_theOptions.isSet("val.mode") && _currentTestNumber == 0) {

            // In val.mode, a run that called no unit counts as one failure.
            testWrite("\n\tNo method called ...\n\tare you serious ?\n");
            testLine();
            nbUnitsFailed++;
        }

        testWrite("\n\tEnd of test sequence\n\t");

        String message = "Class " + _theTestedClass.getName() + ": ";

        if (nbUnitsFailed == 0) {

            message = message + "All tests PASSED WITH SUCCESS !!\n";

        } else {

            message = message + "ERROR -- " + nbUnitsFailed
                              + " test unit(s) aborted\n";
        }

        _theResult.manageMessage("TR", message);
        testLine();

        if (_theOptions.isSet("stat.out")) {

            _theResult.manageMessage("TR",
                    MethodsProfiler.getHandle(_theTestedClass).allCallsStatistics());
        }

        /*
         * Final report is sent to the file managers
         */
        if (!_theOptions.isSet("noXML.out")) {

            /*
             * Warning: can raise exceptions
             */
            _theResult.makeReports();
        }

        // True only when no unit failed. A list.out run returns true without running anything.
        return nbUnitsFailed == 0;
    }

    /**
     * Reports a contract violation and remembers the exception.
     */
    public void contractViolationError(String tuName, Exception e) {

        String msg = e.getMessage();

        if (!msg.startsWith("ERROR")) {

            // Unless the message starts with "ERROR", everything up to and including its first ':'
            // is dropped. For example, "x.ContractViolation: bad" gives " bad", and a message
            // without ':' is kept whole.
            msg = msg.substring(msg.indexOf(":") + 1);
        }
        testWrite(msg);

        set_lastException(e);
    }

    /**
     * Reports an inverted contract violation and remembers it.
     */
    public void invertedContractViolationError(String tuName) {

        String msg = "Inverted contract violation error in '"
                   + tuName + "'\n";
        testWrite(msg);

        // This saved exception is what the test loop reports for an "ICVerror" result.
        set_lastException(new ContractViolation(msg));
    }

    /**
     * Reports an exception, with the location taken from the first two
     * stack frames, and remembers it.
     */
    public void exceptionError(String tuName, Exception e) {

        // At least two stack frames are needed. Frame 0 is where the exception arose, and frame 1,
        // its caller, is reported as the test case.
        StackTraceElement[] theStack = e.getStackTrace();

        String tmp =  theStack[0].toString();
        // A frame prints as "pkg.Cls.meth(File.java:42)". Dropping the closing parenthesis and
        // splitting on ':' gives "pkg.Cls.meth(File.java" and "42". The split on '(' then leaves
        // the qualified method in error[0] and the file name in error[1]. A frame without a line
        // number, such as "(Native Method)", gives an empty line.
        String[] error = tmp.substring(0,tmp.length()-1).split(":");
        String line = error.length > 1 ? error[1] : "";
        error = error[0].split("\\(", 0);

        String msg = "\nError in class :" + error[1]
                   + "\nexception error in method: " + error[0] + "()"
                   + ", line :" + line + e.getMessage();

        // The caller frame is parsed the same way, giving "pkg.Cls.meth" and its line.
        tmp =  theStack[1].toString();
        error = tmp.substring(0,tmp.length()-1).split(":");
        line = error.length > 1 ? error[1] : "";
        error = error[0].split("\\(", 0);

        msg = msg + "\nuses in test case :" + error[0]
                  + ", line :" + line;

        testWrite(msg);

        set_lastException(e);
    }

    /**
     * Builds the lists of all tests.
     * In other words, this method fills the following lists:
     *    _setOfTests
     *    _setOfConstructors
     *    _casesSeq
     *    _suitesSeq
     */
    private void makeTestingMethodsLists() {

        String methName;

        _setOfTests        = new Hashtable<String, Method>();
        _setOfConstructors = new Hashtable<String, Method>();
        _casesSeq          = new ArrayList<String>();
        _suitesSeq         = new ArrayList<String>();

        // getMethods returns public methods, inherited ones included, in no particular order. The
        // default suite order and which OUTC_ overload is kept follow that order.
        Method[] allMethods = _theTestedClass.getMethods();

        for (Method aMeth : allMethods) {

            methName = aMeth.getName();

            if (methName.startsWith("TC_")) {

                /*
                 * List containing the names of all test cases
                 */
                _casesSeq.add(methName);

                /*
                 * Table containing the methods of all the test cases
                 */
                _setOfTests.put(methName, aMeth);

            } else if (methName.startsWith("TS_")) {

                /*
                 * Stores test suite methods into _suitesSeq
                 * if necessary (not if test suite is from super-class)
                 */
                if (!methName.startsWith("TS_TS_") ||
                     aMeth.getDeclaringClass().equals(_theTestedClass)) {

                    // A TS_TS_ suite inherited from a superclass stays callable by name but is not
                    // run by default. Every other TS_ suite is.
                    _suitesSeq.add(methName);
                }
                /*
                 * Store any test-suite
                 */
                _setOfTests.put(methName, aMeth);

            } else if (methName.startsWith("OUTC_")) {

                /*
                 * Table containing all the constructors
                 */
                if (!_setOfConstructors.containsKey(methName)) {

                    // With overloads of one OUTC_ name, the first one seen is kept, whereas TC_
                    // and TS_ entries are overwritten by later ones.
                    _setOfConstructors.put(methName, aMeth);
                }
            }
        }
    }

    /**
     * Expands test-suite.
     * During this method:
     *      - test-suites are expanded according to the methods
     *        being defined into _suitesSeq
     *      - test-cases are stored into _caseSequence.
     *
     *      NB: 'expandTSuite' is RECURSIVE.
     * @param suiteName
     *                The name of the method describing the test-suite.
     *                PRECONDITION: the suite must apply to THE tested class.
     */
    private void expandTSuite(String suiteName) {

        Method curMeth = _setOfTests.get(suiteName);

        try {
            // The suite method takes no argument and returns a comma-separated list of TC_ and TS_
            // names.
            String tmp = curMeth.invoke(_theOUT).toString();

            if (tmp == "") {

                throw new Exception("void return");
            }

            /*
             * Store ST_suite.start.suiteName
             */
            _caseSequence.add("ST_suite.start." + suiteName);

            // Whitespace around commas is dropped, e.g. "TC_a , TS_b,TC_c" gives "TC_a", "TS_b"
            // and "TC_c".
            String[] tsa = tmp.split("[\\s]*,[\\s]*");

            for (String caseOrSuite : tsa) {

                if (caseOrSuite.startsWith("TS_")) {

                    // Nested suites are expanded in place between the outer suite's markers. Their
                    // names must carry the full TS_ prefix to be found.
                    expandTSuite(caseOrSuite);

                } else {
                    /*
                     * If it's a test-case, store it into _caseSequence
                     */
                    _caseSequence.add(caseOrSuite.trim());
                }
            }

            /*
             * Store ST_suite.stop.suiteName
             */
            _caseSequence.add("ST_suite.stop." + suiteName);

        } catch (Exception e) {

            // Any failure, including a suite name with no method behind it, ends the run with
            // status 1. substring(3) drops the "TS_" prefix for the message.
            _theResult.manageMessage("EM", "The test suite '"
                                         + suiteName.substring(3)
                                         + "' doesn't exist"
                                         + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Expands each test-case stored into _caseSequence in order
     * to retrieve the test-units being used.
     * Result is stored into the test-sequence.
     */
    private void expandTestCases() {

        _testSequence = new ArrayList<String>();
        Object[] argList = new Object[1];
        argList[0] = "_list_";

            for (String caseItem : _caseSequence) {

                caseItem = caseItem.trim();

                // Suite markers are checked before the '.' test because they also contain dots. An
                // entry with a dot is a single unit such as "TC_foo.3" and passes through
                // unexpanded.
                if (caseItem.startsWith("ST_suite")) {

                    _testSequence.add(caseItem);

                } else if (caseItem.indexOf(".") != -1) {
                        /*
                         * It's a single test-unit
                         */
                     _testSequence.add(caseItem);

                } else {

                     // A bare case name is asked for its units by passing "_list_", and the
                     // comma-separated answer is placed between ST_case markers.
                     _testSequence.add("ST_case.start." + caseItem);

                    Method method = _setOfTests.get(caseItem);

                    try {
                        String[] unitNames = method.invoke(_theOUT,
                                                           argList).
                                                           toString().
                                                           split("[\\s]*,[\\s]*");
                        for (String unitName : unitNames) {

                            if (unitName == "") {

                                throw new Exception("unknown unit name");
                            }
                            _testSequence.add(unitName);
                        }

                       _testSequence.add("ST_case.stop." + caseItem);

                    } catch (Exception e) {

                        e.printStackTrace();
                        _theResult.manageMessage("EM",
                                                "Unable to retrieve the test-unit list of '"
                                                 + caseItem
                                                 + "'\nPlease check your tests in "
                                                 + _theTestedClass.toString()
                                                 + " (it might occurred in a preambule) "
                                                 + e.getMessage());
                        // A case whose units cannot be listed ends the whole run with status 1.
                        System.exit(1);
                    }
                }
            }
    }

    /**
     * Test sequence building.
     * In order to build this sequence, we:
     *
     *      - 1. make the method lists
     *      - 2. expand each test-suite:
     *          2a. expand test-cases in terms of test-suites for each test-suite
     *      - 3. expand each test-case in terms of test units
     */
    private void makeTestSequence() {

        /*
         * Get the method lists
         */
        makeTestingMethodsLists();

        /*
         * Expand each test-suite in terms of test-cases
         */
        _caseSequence = new ArrayList<String>();

        for (String suiteName : _suitesSeq) {

            expandTSuite(suiteName);
        }

        /*
         * Expand each test-case in terms of test units
         */
        expandTestCases();
    }

    /**
     * Test sequence building with arguments (ie: "foo foo2 foo3.1 ...").
     *
     * Test-sequence is built the following way:
     *
     *      - 1. make the method lists
     *      - 2. construct a (test-case) sequence of requests
     *              with this algorithm:
     *          2a. if it's a test-suite -> expand it in terms of test-cases
     *          2b. if it's a test-case  -> store it into _caseSequence
     *          2c. otherwise, report it as a warning
     *      - 3. expand each test-case in terms of test-units.
     *
     * @param testSeq
     *                The test sequence built in the main.
     */
    private void makeTestSequenceWithArgs(ArrayList<String> testSeq) {

        makeTestingMethodsLists();

        /*
         * Construct the sequence of requests.
         */
        _caseSequence = new ArrayList<String>();
        // Requested items are wrapped in one synthetic suite named "command_request", so the
        // report has an enclosing suite.
        _caseSequence.add("ST_suite.start.command_request");

        for (String req : testSeq) {

            // A bare name is tried as a suite first, then as a case. For example, "foo" runs
            // TS_foo when both TS_foo and TC_foo exist.
            if (_setOfTests.containsKey("TS_" + req)) {

                expandTSuite("TS_" + req);
                continue;
            }

            if (_setOfTests.containsKey("TC_" + req)) {

                _caseSequence.add("TC_" + req);
                continue;
            }

            // "foo.3" becomes the single unit "TC_foo.3" when TC_foo exists. The unit part is not
            // checked here.
            if (req.indexOf(".") != -1) {
            /*
             * Maybe it's a case.test
             */
                String[] tsa = req.split("\\.");

                if (_setOfTests.containsKey("TC_" + tsa[0])) {
                    /*
                     * Yes It's a case.test ...
                     */
                    _caseSequence.add("TC_" + req);
                    continue;
                }

                // Unresolved items are only warned about and skipped, and the run goes on.
                _theResult.manageMessage("WM", "Unknown test case 'TC_" + tsa[0] + "' in '" + req);

            } else {

                _theResult.manageMessage("WM", "Can'not retrieve a test suite "
                                             + "or test case for the item: " + req);
            }
        }

        _caseSequence.add("ST_suite.stop.command_request");

        expandTestCases();
    }

    /**
     * Displays all the available test-cases, along with their
     * test-units, for the class that is analysed.
     */
    private void displayTestSequence() {

        makeTestingMethodsLists();

        int len;
        StringBuilder display = new StringBuilder();

        try {
            Class testedClass = _theOUT.getClass();

            Object[] argList = { "_list_" };
            Object[] argHelp = { "_help_" };

            display.append("\n Test sequence of class " + testedClass.getName()
                                                    + "\n");
            // The underline is as long as the header minus its leading and trailing newline.
            len = display.toString().length() - 2;
            for (int i = 0; i < len; i++) {
                display.append("-");
            }
        display.append("\n    Suites           ->  Cases");
        display.append("\n    ------               -----\n");

            for (String suiteName : _suitesSeq) {

                Method curMeth = _setOfTests.get(suiteName);
                String tmpString;

                // Suites and cases named with the default prefix are shown as "[default]".
                if (suiteName.startsWith("TS_TS_default_")) {

                    tmpString = "    [default]";

                } else {

                    tmpString = "    " + suiteName.replaceFirst("TS_","");
                }

                display.append(tmpString);

                // Pads the name column to 25 characters, and a name of 25 or more gets no padding.
                // Each further case goes on its own line, indented the full 25.
                len = 25 - tmpString.length();

                String[] tmpArray = curMeth.invoke(_theOUT).toString().split(",");

                for (String cName : tmpArray) {

                    for (int k = 0; k < len; k++) {

                        display.append(" ");
                    }

                    cName = cName.replaceFirst("TC_", "");

                    display.append("->  " + cName + "\n");
                    len = 25;
                }
            }

       display.append("\n Test cases");
       display.append("\n    Cases            ->  Units");
       display.append("\n    -----                -----\n");

            for (String caseName : _casesSeq) {

                Method curMeth = _setOfTests.get(caseName);
                String tmpString;

                if (caseName.startsWith("TC_TC_default_")) {

                    tmpString = "    [default]";

                } else {

                    tmpString = "    " + caseName.replaceFirst("TC_","");
                }

                display.append(tmpString);

                len = 25 - tmpString.length();

                for (int j = 0; j < len; j++) {

                    display.append(" ");
                }
                // Case methods answer "_help_" with a description and "_list_" with their
                // comma-separated units.
                display.append(": "
                              + curMeth.invoke(_theOUT, argHelp).toString()
                              + "\n");

                len = 25;

                String[] tmpArray = curMeth.invoke(_theOUT, argList).toString().split(",");

                for (String tuName : tmpArray) {

                    for (int k = 0; k < len; k++) {

                        display.append(" ");
                    }
                    tuName = tuName.trim().replaceFirst("TC_", "");

                    display.append("->  " + tuName + "\n");
                }
            }
            display.append("\n");

        } catch (Exception e) {
            // Errors are appended to the listing instead of ending the run.
            e.printStackTrace();
            display.append("An error occured while creating the list of all available tests :\n"
                           + e.getMessage());
        }
        _theResult.manageMessage("TR", display.toString());
    }

    private void set_lastException(Exception e) {
        _lastException = e;
    }


    private Exception get_lastException() {

        return _lastException;
    }



    /**
     * Keeps the part of the stack-trace text that follows the last
     * "ContractViolation:" marker (or the whole text if there is none)
     * and appends a warning about the line numbers.
     *
     * @param work
     *                The whole exception message
     * @return
     *                The message to be shown on console.
     */
    private String stackTraceAnalyze(String work) {

        int pos1 = work.indexOf("ContractViolation:");

        int pos2 = pos1;

        while (pos1 > 0) {

            pos2 = pos1;
            pos1 = work.indexOf("ContractViolation:", pos1 + 1);
        }

        String res;

        if (pos2 > 0) {

            res = work.substring(pos2 + 19);

        } else {

            res = work;
        }

        String tmp = _theTestedClass.getName().replace('.', '/');

        res = res.concat("\t(Warning: line numbers in stack trace are relative to\n\t"
                            + "    'instr/" + tmp + ".java' file)\n");

        return res;
    }
}
