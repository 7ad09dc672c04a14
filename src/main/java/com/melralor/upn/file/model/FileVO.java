package com.melralor.upn.file.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Class FileVO.
 * 
 * One entry of a course's file tree: a file with its url, or a folder (type "folder") with its
 * children.
 */
public class FileVO implements Serializable {

	private static final long serialVersionUID = 3386109812445513219L;

	/** The file name. */
	private String name;

	/** The title. */
	private String title;

	/** The type; "folder" for folders. */
	private String type;

	/** The url of the file. */
	private String url;

	/** The name shown in the list. */
	private String folderId;

	/** The description. */
	private String description;

	/** The children of a folder; empty for files and for a folder with no children. */
	private ArrayList<FileVO> fileVOs = new ArrayList<FileVO>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<FileVO> getFileVOs() {
		return fileVOs;
	}

	public void setFileVOs(ArrayList<FileVO> fileVOs) {
		this.fileVOs = fileVOs;
	}
}
