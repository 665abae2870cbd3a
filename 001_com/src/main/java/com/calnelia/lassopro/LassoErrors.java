/*
 * Collects integer error codes as named static constants in a final class whose private
 * constructor prevents instances. Zero stands for success, and every other constant is nonzero.
 * Every constant has a distinct value, so a code maps back to exactly one name. Most codes are
 * negative, grouped by area, and the first groups form one downward run of values while the later
 * ones do not.
 */
package com.calnelia.lassopro;

/**
  * This class exposes the error codes as corresponding Java constants.
**/
public final class LassoErrors {	
	// No instances wanted
	private LassoErrors() {
		// nothing to do on construction, purely a basket for constants
	}
	
	/**
	 * The only zero value here, so comparing a code against zero separates success from any listed
	 * error.
	 */
	public static final int NO_ERR = 0;

	// Miscellaneous Error Codes
	public static final int Assert                               = -10000;

	// Basic File and Memory Error Codes
	public static final int StreamReadError                      = -9999;
	public static final int StreamWriteError                     = -9998;
	public static final int Memory                               = -9997;
	public static final int InvalidMemoryObject                  = -9996;
	public static final int OutOfMemory                          = -9995;
	public static final int OutOfStackSpace                      = -9994;
	/**
	 * Numbering skips from -9994 to -9991 here, so no constant in the class uses -9993 or -9992.
	 */
	public static final int CouldNotDisposeMemory                = -9991;
	public static final int File                                 = -9990;
	public static final int FileInvalid                          = -9989;
	public static final int FileInvalidAccessMode                = -9988;
	public static final int CouldNotCreateOrOpenFile             = -9987;
	public static final int CouldNotCloseFile                    = -9986;
	public static final int CouldNotDeleteFile                   = -9985;
	public static final int FileNotFound                         = -9984;
	public static final int FileAlreadyExists                    = -9983;
	public static final int FileCorrupt                          = -9982;
	public static final int VolumeDoesNotExist                   = -9981;
	public static final int DiskFull                             = -9980;
	public static final int DirectoryFull                        = -9979;
	public static final int IOError                              = -9978;
	public static final int InvalidPathname                      = -9977;
	public static final int InvalidFilename                      = -9976;
	public static final int FileLocked                           = -9975;
	public static final int FileUnlocked                         = -9974;
	public static final int FileIsOpen                           = -9973;
	public static final int FileIsClosed                         = -9972;
	public static final int BOF                                  = -9971;
	public static final int EOF                                  = -9970;
	public static final int CouldNotWriteToFile                  = -9969;
	public static final int CouldNotReadFromFile                 = -9968;
	public static final int ResNotFound                          = -9967;
	public static final int Resource                             = -9966;

	// Network Error Codes
	public static final int Network                              = -9965;
	public static final int InvalidUsername                      = -9964;
	public static final int InvalidPassword                      = -9963;
	public static final int InvalidDatabase                      = -9962;
	public static final int NoPermission                         = -9961;
	public static final int FieldRestriction                     = -9960;
	public static final int WebAddError                          = -9959;
	public static final int WebUpdateError                       = -9958;
	public static final int WebDeleteError                       = -9957;
	public static final int InvalidParameter                     = -9956;
	public static final int Overflow                             = -9955;
	public static final int NilPointer                           = -9954;
	public static final int UnknownError                         = -9953;

	// Formatting Error Codes
	public static final int FormattingLoopAborted                = -9952;
	public static final int FormattingSyntaxError                = -9951;

	// WebObjectErr Error Codes
	public static final int WebRequiredFieldMissing              = -800;
	public static final int WebRepeatingRelatedField             = -801;
	public static final int WebNoSuchObject                      = -1728;
	
	/**
	 * Close in value to WebNoSuchObject at -1728, but a separate code that must not be confused
	 * with it.
	 */
	public static final int WebTimeout			                 = -1712;

	public static final int WebActionNotSupported                = -802;
	public static final int WebConnectionInvalid                 = -609;

	/**
	  * Indicates a failure to load the given module.
	**/
	public static final int WebModuleNotFound                    = -2000;
	/**
	 * The only positive code in the class, matching the HTTP not-found status, so a test for
	 * negative values alone does not catch it.
	 */
	public static final int HTTPFileNotFound                     = 404;
	public static final int DatasourceError                      = -3000;
}
