/* Stand-in for GNU libiconv, which QrcodeActivity loads for ZBar's native core: the ZBar stand-in
   in stubs/app needs none of it, so the build makes an empty libiconv.so of this empty file. */
