package com.garmenia.xmpp.net.protocol.xmpp;

import com.garmenia.xmpp.utils.ThreadUtils;
import com.garmenia.xmpp.utils.log.Mylog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * xml报文发送封装
 *
 */
public class XmlWriter
{
	private final String TAG = "XmlWriter";
	private OutputStreamWriter writer;
	private OutputStream outputStream;

	public XmlWriter(OutputStream outputStream) throws UnsupportedEncodingException
	{
		// Every stanza is encoded as UTF-8.
		writer = new OutputStreamWriter(outputStream, "UTF-8");
		this.outputStream = outputStream;
	}

	public synchronized void close()
	{
		try
		{
			writer.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Only queues the write. A pool thread writes and flushes later, so this method never throws
	 * an IOException; a failed write closes the socket's stream, which ends the connection and
	 * reports it lost.
	 */
	public synchronized void write(final String str) throws IOException
	{
		    // 报文在后台线程中写出
		    ThreadUtils.getInstance().excute(new Runnable()
			{

				@Override
				public void run() {
					try {
						writer.write(str);						
						writer.flush();
						Mylog.d("SEND: " + str);
					} catch (IOException e) {
						e.printStackTrace();
						try {
							outputStream.close();
						} catch (IOException ignored) {
						}
					}
				}
			});
		  
	}
}
