package com.torriren.common.json;

public interface JsonCompatible { 
 
     /** 
      * Необходим для типов данных которые не поддерживаются JSON 
      * Цель метода преобразовать к JSON значение 
      * @return 
      */        
    String toJson();      
     
     
 }
