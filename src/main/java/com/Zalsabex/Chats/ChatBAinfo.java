package com.Zalsabex.Chats;

/**
 * Plain holder for one chat message; every field can be changed through its setter.
 */
public class ChatBAinfo {

	private String id;

	private String Real_Chat;

	private String ContactID;

	private String type;

	private String text;

	private int File_status;

	private String date;

	/**
	 * Kept alongside the date string; the two are set separately and nothing keeps them in step.
	 */
	private long Time_in_Millisec;

	private int Chat_status;
	private String Chat_info;
	private String ServerOrName;
	private int DownLoad_Progress;
	private int File_Size;
	private int Is_VOICE_RECORDER;

	/**
	 * Parameter order differs from field order: ContactID comes before id, and Real_message and
	 * Server_Or_name come last. Neighbouring Strings and ints are easy to swap without a compile
	 * error.
	 */
	ChatBAinfo(String ContactID, String id, String type, String text, int F_status, String date, long TimeMillisec, int C_status, String Chatinfo,
			int is_voice_recorder, int FileSize, int Download_Prog, String Real_message, String Server_Or_name) {
		this.ContactID = ContactID;
		this.id = id;
		this.type = type;
		this.text = text;
		this.File_status = F_status;
		this.date = date;
		this.setTime_in_Millisec(TimeMillisec);
		Chat_status = C_status;
		Chat_info = Chatinfo;
		Is_VOICE_RECORDER = is_voice_recorder;
		File_Size = FileSize;
		DownLoad_Progress = Download_Prog;
		this.setReal_Chat(Real_message);
		ServerOrName = Server_Or_name;
	}

	public String getServerOrName() {
		return ServerOrName;
	}

	public void setServerOrName(String serverOrName) {
		ServerOrName = serverOrName;
	}

	public int getDownLoad_Progress() {
		return DownLoad_Progress;
	}

	public void setDownLoad_Progress(int downLoad_Progress) {
		DownLoad_Progress = downLoad_Progress;
	}

	public int getFile_Size() {
		return File_Size;
	}

	public void setFile_Size(int file_Size) {
		File_Size = file_Size;
	}

	public int getIs_VOICE_RECORDER() {
		return Is_VOICE_RECORDER;
	}

	public void setIs_VOICE_RECORDER(int is_VOICE_RECORDER) {
		Is_VOICE_RECORDER = is_VOICE_RECORDER;
	}

	public String getContactID() {
		return ContactID;
	}

	public void setContactID(String contactID) {
		ContactID = contactID;
	}

	public int getFile_status() {
		return File_status;
	}

	public void setFile_status(int file_status) {
		File_status = file_status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChat_info() {
		return Chat_info;
	}

	public void setChat_info(String chat_info) {
		Chat_info = chat_info;
	}

	/**
	 * getChat_Status and seChat_tStatus read and write the same Chat_status field as
	 * getChat_status and setChat_status.
	 */
	public int getChat_Status() {
		return Chat_status;
	}

	public void seChat_tStatus(int status) {
		Chat_status = status;
	}

	public int getChat_status() {
		return Chat_status;
	}

	public void setChat_status(int chat_status) {
		Chat_status = chat_status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setReal_Chat(String real_Chat) {
		Real_Chat = real_Chat;
	}

	public String getReal_Chat() {
		return Real_Chat;
	}

	public void setTime_in_Millisec(long time_in_Millisec) {
		Time_in_Millisec = time_in_Millisec;
	}

	public long getTime_in_Millisec() {
		return Time_in_Millisec;
	}

}
