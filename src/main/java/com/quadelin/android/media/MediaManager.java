package com.quadelin.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.quadelin.android.util.VersionedURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Stores downloaded files keyed by URL path plus version. Reads and writes try external app
 * storage first and fall back to internal storage. Every public method is synchronized on the
 * class, so calls within this process never interleave.
 */
public final class MediaManager
{
    //
    // Public access
    //
    
    // List of all public static member functions
    // getBitmap
    // setBitmap
    // getBinaryObject
    // setBinaryObject
    // removeFile
    // containsFile
    
    public static synchronized Bitmap getBitmap(Context context, VersionedURL versionedURL)
    {
		String fileRelativePath = _getRelativePath(versionedURL);
		
		// Get bitmap from external storage
		Bitmap result = _getBitmapFromExternalStorage(context, fileRelativePath);

		// If the external storage is not available, get the bitmap from internal storage
		if (result == null)
		{
			result = _getBitmapFromInternalStorage(context, fileRelativePath);
		}
		
		return result;
    }
    
    public static synchronized boolean setBitmap(Context context, Bitmap bmt, VersionedURL versionedURL)
    {
    	String fileRelativePath = _getRelativePath(versionedURL);

		// Save bitmap to external storage
		boolean isSuccess = _setBitmapToExternalStorage(context, bmt, fileRelativePath);
		
		// If the external storage is not available, save the bitmap to internal storage
		if (!isSuccess)
		{
			isSuccess = _setBitmapToInternalStorage(context, bmt, fileRelativePath);
		}
		
		return isSuccess;
    }
    
    public static synchronized byte[] getBinaryObject(Context context, VersionedURL versionedURL)
    {
    	String fileRelativePath = _getRelativePath(versionedURL);

		// Get object from external storage
		byte[] result = _getBinaryObjectFromExternalStorage(context, fileRelativePath);
		
		// If the external storage is not available, get the object from internal storage
		if (result == null)
		{
			result = _getBinaryObjectFromInternalStorage(context, fileRelativePath);
		}
		
		return result;
    }
    
    public static synchronized boolean setBinaryObject(Context context, byte[] binaryObject, VersionedURL versionedURL)
    {
    	String fileRelativePath = _getRelativePath(versionedURL);

		// Save object to external storage
		boolean isSuccess = _setBinaryObjectToExternalStorage(context, binaryObject, fileRelativePath);
		
		// If the external storage is not available, save the object to internal storage
		if (!isSuccess)
		{
			isSuccess = _setBinaryObjectToInternalStorage(context, binaryObject, fileRelativePath);
		}
		
		return isSuccess;
    }
    
    /**
     * A copy may exist in either store, so both are removed.
     */
    public static synchronized void removeFile(Context context, VersionedURL versionedURL)
    {
    	String fileRelativePath  = _getRelativePath(versionedURL);
    	
    	_removeFileOnExternalStorage(context, fileRelativePath);
    	_removeFileOnInternalStorage(context, fileRelativePath);
    }
    
    public static synchronized boolean containsFile(Context context, VersionedURL versionedURL)
    {
    	String fileRelativePathString = _getRelativePath(versionedURL);
    	
    	// Search external storage
    	boolean result = _containsFileOnExternalStorage(context, fileRelativePathString);

    	// Search internal storage if the file is not found on external storage
    	if (!result)
    	{
    		// Search internal storage
    		result = _containsFileOnInternalStorage(context, fileRelativePathString);
    	}
    	
    	return result;
    }
    
    
    //
    // Private implementation
    //
    
    // List of all private static member functions
    // _getRelativePath
    // _getBitmapFromExternalStorage
    // _getBitmapFromInternalStorage
    // _setBitmapToExternalStorage
    // _setBitmapToInternalStorage
    // _getBitmapCompressFormat
    // _getBinaryObjectFromExternalStorage
    // _getBinaryObjectFromInternalStorage
    // _setBinaryObjectToExternalStorage
    // _setBinaryObjectToInternalStorage
    // _removeFileOnExternalStorage
    // _removeFileOnInternalStorage
    // _containsFileOnExternalStorage
    // _containsFileOnInternalStorage
    // _getUniqueFileName
    
    private static String _getRelativePath(VersionedURL versionedURL)
    {
		// The URL path must contain a '.', or substring(0, -1) throws. The split is at the last
		// dot, e.g. version 3 of "/img/a.b.png" gives "/img/a.b.v3.png". A dot that appears only
		// in a directory name splits there, e.g. "/img.d/file" at version 2 gives
		// "/img.v2.d/file".
		Uri uri = Uri.parse(versionedURL.url);
		String path = uri.getPath();
		
		// Construct unique filename with version number
		int mid = path.lastIndexOf(".");
		String fname = path.substring(0, mid);  
		String ext = path.substring(mid + 1, path.length());
		String versionedPath = String.format("%s.v%d.%s", fname, versionedURL.version, ext);
		
		return versionedPath;
    }
    
    private static Bitmap _getBitmapFromExternalStorage(Context context, String fileRelativePath)
    {
    	Bitmap result = null;
    	String storageState = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		try
    		{
    			File file = _getExternalFile(context, fileRelativePath);
    			if (file == null)
    			{
    				throw new FileNotFoundException(fileRelativePath);
    			}
    			// decodeFile returns null for a missing or undecodable file, which makes getBitmap
    			// fall back to internal storage.
    			result = BitmapFactory.decodeFile(file.getPath());
    		}
    		catch (Exception e)
    		{
    			// Catch exception thrown if ExternalStorage is inaccessible
    			result = null;
    		}
    	}
    	
    	return result;
    }
    
    private static Bitmap _getBitmapFromInternalStorage(Context context, String fileRelativePath)
    {
    	Bitmap result = null;
    	// Internal storage is flat, so the relative path is mapped to a single file name.
    	String uniqueName = _getUniqueFileName(fileRelativePath);
    	
    	try
    	{
    		FileInputStream fiStream = context.openFileInput(uniqueName);
    		result = BitmapFactory.decodeStream(fiStream);
    		fiStream.close();
    	}
    	catch (IOException e)
    	{
    		// Do nothing
    		result = null;
    	}
    	
    	return result;
    }
    
    private static boolean _setBitmapToExternalStorage(Context context, Bitmap bmt, String fileRelativePath)
    {
    	boolean result = false;
    	String storageState = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		// Get bitmap compression format from file extension
    		String ext = fileRelativePath.substring(fileRelativePath.lastIndexOf('.') + 1);
    		Bitmap.CompressFormat compressFormat = _getBitmapCompressFormat(ext);

    		try
    		{
    			File file = _getExternalFile(context, fileRelativePath);
    			if (file == null)
    			{
    				throw new FileNotFoundException(fileRelativePath);
    			}

    			// Create parent directory if it does not exist
    			File directory = file.getParentFile();
    			// On the first write the versioned path's directories may not exist yet.
    			if (!directory.exists())
    			{
    			    directory.mkdirs();
    			}
    			
    			// Create the file if it does not exist
    			if (!file.exists())
    			{
    				file.createNewFile();
    			}

    			// Write content to the file
    			try (OutputStream foStream = new FileOutputStream(file))
    			{
    				// The format comes from the extension. Quality 85 applies to JPEG only, because
    				// PNG is lossless and ignores it.
    				bmt.compress(compressFormat, 85, foStream);

    				foStream.flush();
    			}
    			result = true;
			}
			catch (IOException e)
			{
			}
    	}
    	
    	return result;
    }
    
    private static boolean _setBitmapToInternalStorage(Context context, Bitmap bmt, String fileRelativePath)
    {
    	boolean result = false;
    	
		// Get bitmap compression format from file extension
		String ext = fileRelativePath.substring(fileRelativePath.lastIndexOf('.') + 1);
		Bitmap.CompressFormat compressFormat = _getBitmapCompressFormat(ext);
		
		// Write file to the internal storage
    	String uniqueFileName = _getUniqueFileName(fileRelativePath);

		try
		{
			try (FileOutputStream foStream = context.openFileOutput(uniqueFileName, Context.MODE_PRIVATE))
			{
				bmt.compress(compressFormat, 85, foStream);
		
				foStream.flush();
			}
			result = true;
    	}
		catch (IOException e)
		{
		}
    	
    	return result;
    }
    
    /**
     * Matches "png", "jpg" and "jpeg" regardless of case; any other extension, such as "gif",
     * yields PNG, which is lossless.
     */
    private static Bitmap.CompressFormat _getBitmapCompressFormat(String fileExtension)
    {
    	Bitmap.CompressFormat result = Bitmap.CompressFormat.PNG;
    	String ext = fileExtension.toLowerCase();
    	
		if (ext.equals("png"))
		{
			result = Bitmap.CompressFormat.PNG;
		}
		else if ((ext.equals("jpg")) || (ext.equals("jpeg")))
		{
			result = Bitmap.CompressFormat.JPEG;
		}
		
		return result;
    }

    private static byte[] _getBinaryObjectFromExternalStorage(Context context, String fileRelativePath)
    {
    	byte[] result = null;
    	String storageState = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		try
    		{
    			File file = _getExternalFile(context, fileRelativePath);
    			if (file == null)
    			{
    				throw new FileNotFoundException(fileRelativePath);
    			}
    			// An empty file yields a zero-length array rather than null, so getBinaryObject
    			// returns it without trying internal storage.
    			InputStream fiStream = new FileInputStream(file);
    			result = IOUtils.toByteArray(fiStream);
    			fiStream.close();
    		}
    		catch (Exception e)
    		{
    			// Catch exception thrown if ExternalStorage is inaccessible
    			result = null;
    		}
    	}

    	return result;
    }
    
    private static byte[] _getBinaryObjectFromInternalStorage(Context context, String fileRelativePath)
    {
    	byte[] result = null;
    	String uniqueFileName = _getUniqueFileName(fileRelativePath);

		try
		{
			FileInputStream fiStream = context.openFileInput(uniqueFileName);
			result = IOUtils.toByteArray(fiStream);
			fiStream.close();
    	}
		catch (FileNotFoundException e)
    	{
			// Internal storage file is not found
    		result = null;
    	}
		catch (IOException e)
    	{
			// Error in reading binary data of the internal storage file
    		result = null;
    	}

    	return result;
    }
    
    private static boolean _setBinaryObjectToExternalStorage(Context context, byte[] binaryObject, String fileRelativePath)
    {
    	boolean result = false;
    	String storageState = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		try
    		{
    			File file = _getExternalFile(context, fileRelativePath);
    			if (file == null)
    			{
    				throw new FileNotFoundException(fileRelativePath);
    			}

    			// Create parent directory if it does not exist
    			File directory = file.getParentFile();
    			if (!directory.exists())
    			{
    			    directory.mkdirs();
    			}
    			
    			// Create the file if it does not exist
    			if (!file.exists())
    			{
    				file.createNewFile();
    			}

    			// Write content to the file
    			try (OutputStream foStream = new FileOutputStream(file))
    			{
    				foStream.write(binaryObject);

    				foStream.flush();
    			}
    			result = true;
    		}
    		catch (IOException e)
    		{
    		}
    	}
    	
    	return result;
    }

    private static boolean _setBinaryObjectToInternalStorage(Context context, byte[] binaryObject, String fileRelativePath)
    {
    	boolean result = false;
    	String uniqueFileName = _getUniqueFileName(fileRelativePath);

    	try
    	{
    		// MODE_PRIVATE replaces any existing file with the same name.
    		try (FileOutputStream foStream = context.openFileOutput(uniqueFileName, Context.MODE_PRIVATE))
    		{
    			foStream.write(binaryObject);
    		
    			foStream.flush();
    		}
    		result = true;
    	}
    	catch (IOException e)
    	{
    	}

    	return result;
    }
    
    private static void _removeFileOnExternalStorage(Context context, String fileRelativePath)
    {
    	String storageState = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		File file = _getExternalFile(context, fileRelativePath);
    		
    		if (file != null && file.exists())
    		{
    			file.delete();
    		}
    	}
    }

    private static void _removeFileOnInternalStorage(Context context, String fileRelativePath)
    {
    	String uniqueFileName = _getUniqueFileName(fileRelativePath);
    	context.deleteFile(uniqueFileName);
    }
    
    private static boolean _containsFileOnExternalStorage(Context context, String fileRelativePathString)
    {
    	boolean result = false;
    	String storageState = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(storageState))
    	{
    		File file = _getExternalFile(context, fileRelativePathString);
    		result = (file != null) && file.exists();
    	}
    	
    	return result;
    }

    /**
     * Resolves the relative path under the app's external files directory. Plain concatenation
     * relies on the relative path starting with a separator, as URI paths do. The canonical
     * comparison rejects paths that leave the base directory through ".." or links, and callers
     * treat null as not found.
     */
    private static File _getExternalFile(Context context, String fileRelativePath)
    {
    	File baseDir = context.getExternalFilesDir(null);
    	File file = new File(baseDir.toString() + fileRelativePath);
    	try
    	{
    		// The trailing separator stops a sibling directory whose name merely starts with the
    		// base name from passing the prefix check.
    		String basePath = baseDir.getCanonicalPath() + File.separator;
    		if (!file.getCanonicalPath().startsWith(basePath))
    		{
    			return null;
    		}
    	}
    	catch (IOException e)
    	{
    		return null;
    	}
    	return file;
    }

    private static boolean _containsFileOnInternalStorage(Context context, String fileRelativePathString)
    {
    	boolean result = false;
    	String uniqueFileName = _getUniqueFileName(fileRelativePathString);
    	
    	// getFileStreamPath gives the location openFileOutput writes to, so this check matches
    	// what the internal setters create.
    	File file = context.getFileStreamPath(uniqueFileName);
    	result = file.exists();

    	return result;
    }
    
    /**
     * Internal file names cannot contain path separators, so the path becomes its String.hashCode
     * in hex plus the original extension, e.g. "/img/a.v3.png" becomes "<hex>.png". Distinct paths
     * with equal hash codes map to the same name.
     */
    private static String _getUniqueFileName(String fileRelativePath)
    {
    	String ext = fileRelativePath.substring(fileRelativePath.lastIndexOf('.') + 1);
    	return String.format("%s.%s", Integer.toHexString(fileRelativePath.hashCode()), ext);
    }
}
