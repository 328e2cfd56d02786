/* Stand-in for the native libraries ijkffmpeg and useFFMPEG that DecoderThread loads: none of
   their functions is called, so each is built empty from this file. */
