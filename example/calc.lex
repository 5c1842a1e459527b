package calc;
import java_cup.runtime.Symbol;
%%
%class Lexer
%cup
%eofval{
  return new Symbol(Sym.EOF);
%eofval}
%%
[0-9]+ { return new Symbol(Sym.NUM, Integer.valueOf(yytext())); }
"+" { return new Symbol(Sym.PLUS); }
"*" { return new Symbol(Sym.TIMES); }
[\ \t\r\n]+ { }
