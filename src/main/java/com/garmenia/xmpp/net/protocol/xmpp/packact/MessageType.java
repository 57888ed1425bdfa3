/*
 * Converts the message codes 0 to 18 to enum constants and back, using two hand-written
 * conditional chains that repeat each constant's constructor argument. Both directions fall back
 * to TEXT_MSG or code 0, so a new constant needs a branch in each chain.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * 发送消息类型枚举类
 */
public enum MessageType {
	TEXT_MSG(0),              //文字
	Voice_MSG(1),            //语音
	POSITION_MSG(2),            //位置
	IMAGE_MSG(3),               //图片
	CONTACT_MSG(4),				//名片
	AUDIO_FACE_MSG(5),			//语音聊天表情
	SYSTEM(6),
	RECHARGE(7),
	LEAVE(8),
	VIDEO_MSG(9),
	GROUPCHATNOTIFY(10),
	GROUPLEAVEUP(11),
	XIAZHU(12),
	BIAOZHUANG(13),
	HONGBAO(14),
	CARD(15),
	REVOKED(16),
	LINGHONGBAO(17),
	ESCAPCHEAT(18)
	;

	/**
	 * Set from the constructor argument; neither static method reads it, so their chains must be
	 * kept in step with these arguments by hand.
	 */
	public int type = -1;  
	
	MessageType(int type) {
		this.type = type;
	}

	/**
	 * Any code outside 0 to 18, such as -1 or 19, returns TEXT_MSG, the same result as 0.
	 */
	public static MessageType getMessageType(int type){
		return
		type == 0 ? TEXT_MSG 
				: type == 1 ? Voice_MSG 
				: type == 2 ? POSITION_MSG 
				: type == 3 ? IMAGE_MSG 
				: type == 4 ? CONTACT_MSG
				: type == 5 ? AUDIO_FACE_MSG
				: type == 6 ? SYSTEM
				: type == 7 ? RECHARGE
				: type == 8 ? LEAVE
				: type == 9 ? VIDEO_MSG
				: type == 10 ? GROUPCHATNOTIFY
				: type == 11 ? GROUPLEAVEUP
				: type == 12 ? XIAZHU
				: type == 13 ? BIAOZHUANG
				: type == 14 ? HONGBAO
                : type == 15 ? CARD
				: type == 16 ? REVOKED
				: type == 17 ? LINGHONGBAO
				: type == 18 ? ESCAPCHEAT
				: TEXT_MSG;
	}
	
	/**
	 * A null argument matches no branch and yields 0.
	 */
	public static int getTypeInt(MessageType type){
		return type == TEXT_MSG ? 0 :
			type == Voice_MSG ? 1 :type == POSITION_MSG ? 2 :type == IMAGE_MSG ? 3 :
				type == CONTACT_MSG ? 4 : type == AUDIO_FACE_MSG ? 5 : type == SYSTEM ? 6 : type == RECHARGE ? 7 : type == LEAVE ? 8 :type == VIDEO_MSG ? 9 :type == GROUPCHATNOTIFY ? 10 :type == GROUPLEAVEUP ? 11 :type == XIAZHU ? 12 :type == BIAOZHUANG ? 13 :type == HONGBAO ? 14 :type == CARD ? 15 : type == REVOKED ? 16
				:type == LINGHONGBAO ? 17 : type == ESCAPCHEAT ? 18 : 0;
	}
}
