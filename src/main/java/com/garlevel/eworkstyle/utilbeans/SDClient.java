/*
 * Talks to a prompt-and-reply TCP service. connect opens a socket, on the given port or 9001, and
 * keeps its data streams. login and writeCmd each read a prompt of up to 512 bytes, write text,
 * and return the next line of reply. connect must succeed before any other call, and disConnect
 * closes both streams. Failures come back as strings beginning "Error:" instead of exceptions.
 */
package com.garlevel.eworkstyle.utilbeans;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SDClient
{
        Socket server;
        DataInputStream inStream;
        DataOutputStream outStream;
        /**
         * Holds the most recent text read from the server; each exchange overwrites it.
         */
        String inData = "";

        public SDClient()
        {
        }

        /**
         * When the socket cannot be opened, the stream fields keep whatever values they had
         * before.
         */
        public String connect(String IPAddr, int PortNo)
        {
                try
                {
                        Socket server = new Socket(IPAddr, PortNo);
                        this.outStream = new DataOutputStream(server.getOutputStream());
                        this.inStream = new DataInputStream(server.getInputStream());
                        return "Sucess:  connect. ";
                }
                catch (IOException e)
                {
                        e.printStackTrace();
                 }
                        return "Error: IOException - connect. ";
        }

        public String connect(String IPAddr)
        {
                try
                {
                	int PortNo = 9001;
                        Socket server = new Socket(IPAddr, PortNo);
                        this.outStream = new DataOutputStream(server.getOutputStream());
                        this.inStream = new DataInputStream(server.getInputStream());
                        return "Sucess:  connect. ";
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                return "Error: IOException - connect. ";
        }
        
        /**
         * Closes the output stream first, then the input stream.
         */
        public void disConnect()
        {
                try{
                        this.outStream.close();
                        this.inStream.close();
                }
                catch (IOException e)
                {
                	e.printStackTrace();
                }
        }


        /**
         * Runs two prompt rounds, reading a prompt and sending the user name, then reading a
         * prompt and sending the password, and returns the line that follows. Only the final line
         * is returned, because each prompt stored in inData is overwritten.
         */
        public String login(String UserName, String Passwd)
        {
                try
                {
                        byte[] Data = new byte[512];
                        inStream.read(Data);
                        inData = new String(Data);
                        // writeBytes sends only the low byte of each character and adds no line
                        // ending, so callers must supply any terminator, as logout does with
                        // "\r\n".
                        outStream.writeBytes(UserName);
                        inStream.read(Data);
                        inData = new String(Data);
                        outStream.writeBytes(Passwd);
                        inData = inStream.readLine();
                }
                catch (IOException e)
                {
                        e.printStackTrace();
                        return "Error: IOException - login. ";
                }
                return inData;
        }

        public String logout() {
        	return writeCmd("logout\r\n");
        }
        
        /**
         * One round: discards a prompt of up to 512 bytes, sends Command as given, and returns the
         * reply line.
         */
        public String writeCmd(String Command)
        {
                try
                {
                        byte[] Data = new byte[512];
                        inStream.read(Data);
                        inData = new String(Data);
                        outStream.writeBytes(Command);
                        inData = inStream.readLine();


                }
                catch (IOException e)
                {
                        e.printStackTrace();
                        return "Error: IOException - writeCmd. ";
                }
                return inData;
        }
}
