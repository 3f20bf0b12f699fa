/*
 * Identifies a favourite channel by device DID and a channel number kept as a string. Ordering
 * sorts by DID first, then by the numeric value of channel, so "2" comes before "10". Equality
 * compares both strings exactly, so "02" and "2" compare as equal in ordering but are not equal.
 */
package com.velleno.vstream.model;

public class FavoDidChannel implements Comparable<FavoDidChannel>{
	public String did;
	public String channel;
	public FavoDidChannel(String did,String channel) {
		this.did = did;
		this.channel = channel;
	}

	@Override
	public int compareTo(FavoDidChannel another) {
		if(!this.did.equals(another.did)){
			return this.did.compareTo(another.did);
		}
		// parseInt throws NumberFormatException when either channel is not a whole number, but
		// only when the DIDs match.
		if(Integer.parseInt(this.channel)<Integer.parseInt(another.channel)){
			return -1;
		}else if(Integer.parseInt(this.channel)>Integer.parseInt(another.channel)){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj==null){
			return false;
		}
		if(this==obj){
			return true;
		}
		if(this.getClass() != obj.getClass()){
			return false;
		}
		FavoDidChannel other = (FavoDidChannel)obj;//向下转型
		if(other.did.equals(this.did) &&
				other.channel.equals(this.channel)){
			return true;
		}else{
			return false;
		}
	}
}
